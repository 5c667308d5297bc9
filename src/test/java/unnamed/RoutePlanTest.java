package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class RoutePlanTest {
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    GuidanceTest.Host app;
    Handler form;

    @Before
    public void setUp() throws Exception {
        app = PlaceSearchTest.start(host);
        form = (Handler) app.getPanel(601);
    }

    @After
    public void restore() {
        PlaceSearchTest.reset(host);
    }

    @Test
    public void anAddressBecomesTheRouteGuidanceReadsAndTheGuidanceScreenOpens() throws Exception {
        form.startRoute("Tel Aviv", "Ibn Gabirol", "67", null, null);
        PlaceSearchTest.await(() -> app.session.state == 2);
        assertSame(((NavPanel) app.getPanel(400)).getView(), app.shown);
        RouteStore r = app.session.routes;
        RecordSet rs = new RecordSet();
        CursorModel at = new CursorModel();
        // from Hotel Dizengoff: Dizengoff, right onto Arlozorov, right onto Ibn Gabirol
        assertEquals(3, r.pieceCount);
        assertEquals(1, r.loadRecord(1, rs));
        assertEquals("Dizengoff", rs.get(1).getName());
        assertEquals("Turn right onto Arlozorov", rs.get(3).getName());
        assertEquals(2, rs.get(3).iconId);
        assertEquals(1, r.locate(1, at));
        assertEquals(2, at.segment);
        assertEquals(1, r.loadRecord(3, rs));
        assertEquals("Ibn Gabirol", rs.get(1).getName());
        assertEquals("Arrive at Ibn Gabirol 67", rs.get(3).getName());
        assertEquals(1, r.locate(3, at));
        assertEquals(0, at.segment);
        assertEquals(-1, r.loadRecord(4, rs));
        assertEquals(1, r.loadWaypoint(r.getDestinationId(), rs));
        assertEquals("Ibn Gabirol 67, Tel Aviv", rs.get(0).getName());
        assertEquals(r.totalLength, r.getLength(), 5); // the distance to go, from the points, matches the server's
    }

    @Test
    public void intersectionModeSendsTheSecondStreet() throws Exception {
        form.mode = 1;
        form.startRoute("Tel Aviv", "Ibn Gabirol", null, "Arlozorov", null);
        PlaceSearchTest.await(() -> app.session.state == 2);
        assertEquals("Ibn Gabirol & Arlozorov, Tel Aviv", app.session.routes.destination);
    }

    @Test
    public void anUnknownStreetShowsTheServersErrorAndTheFormStays() throws Exception {
        form.startRoute("Tel Aviv", "Herzl", "1", null, null);
        PlaceSearchTest.await(() -> app.message != null);
        assertEquals(Prompts.errorMessage((byte) -30, null), app.message);
        assertEquals(0, app.session.state);
        assertNull(app.shown);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class InstructionListTest {
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    AppController app;
    DataSource list;
    int calls;

    // the list screen as the loader's listener: each announced row goes to the list's owner
    final Widget screen = new Widget(AppController.LIST, null) {
        void onFinished() {
            calls++;
            list.collect();
        }
    };

    @Before
    public void setUp() throws Exception {
        StringTableTest.loadStrings();
        app = new GuidanceTest.Host();
        list = (DataSource) app.getPanel(AppController.LIST);
    }

    @After
    public void stop() {
        if (app.getActiveTask() != null) app.getActiveTask().resetState();
        MIDletBridge.setMicroEmulator(host);
    }

    // a route in the server's answer format: length, time, destination, points (lat, lon in microdegrees), then per
    // piece its last point, road, manoeuvre, text and voice clip (0: none)
    static void load(RouteStore routes, int length, int time, String to, int[] pts, Object[] pieces) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeShort(1);
        out.writeInt(length);
        out.writeInt(time);
        out.writeUTF(to);
        out.writeInt(pts[pts.length - 2]);
        out.writeInt(pts[pts.length - 1]);
        out.writeShort(pts.length / 2);
        for (int i = 0; i < pts.length; i++) out.writeInt(pts[i]);
        out.writeShort(pieces.length / 5);
        for (int i = 0; i < pieces.length; i += 5) {
            out.writeShort((Integer) pieces[i]);
            out.writeUTF((String) pieces[i + 1]);
            out.writeUTF("");
            out.writeByte(1);
            out.writeInt(0);
            out.writeByte((Integer) pieces[i + 2]);
            out.writeUTF((String) pieces[i + 3]);
            int clip = (Integer) pieces[i + 4];
            out.writeByte(clip == 0 ? 0 : 1);
            if (clip != 0) out.writeShort(clip);
        }
        routes.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    }

    // 500 m north on A, 500 m further on A (no manoeuvre between), a right turn, 500 m east on B
    void threePieces() throws Exception {
        load(app.session.routes, 0, 0, "B 5", new int[] {0, 0, 4492, 0, 8983, 0, 8983, 4492},
                new Object[] {1, "A", 0, "Continue on A", 0, 2, "A", 2, "Turn right onto B", 0, 3, "B", 12, "Arrive at B 5", 0});
    }

    Status[] rows() throws Exception {
        list.start(screen);
        ThreadedLoader loader = app.getActiveTask();
        for (int i = 0; i < 250 && !(loader.finished || (loader.status & 8) != 0); i++) Thread.sleep(20);
        assertTrue("the loader did not end its list", (loader.status & 8) != 0);
        return list.entries;
    }

    @Test
    public void theLoaderListsEachManoeuvreWithItsStretchAndEndsWithTheArrival() throws Exception {
        threePieces();
        list.load(app.session.routes);
        assertNull("no data before the loader's first row", list.entries);
        Status[] rows = rows();
        assertEquals(2, rows.length);
        assertEquals("Turn right onto B", rows[0].primary);
        assertEquals(2, rows[0].id);
        assertEquals(1000, rows[0].value, 2);
        assertEquals(500, rows[0].end, 2);
        assertEquals("Arrive at B 5", rows[1].primary);
        assertEquals(12, rows[1].id);
        assertEquals(rows[0].end, rows[1].value);
        assertEquals(0, rows[1].end);
        assertEquals(1, rows[1].frame);
        assertEquals(StringTable.getString(311) + ": 0 m", rows[1].secondary);
        ThreadedLoader loader = app.getActiveTask();
        assertTrue(loader.finished);
        assertEquals(0xC, loader.status);
        assertTrue("the listener hears each row", calls >= 2);
    }

    @Test
    public void aNewRouteReplacesTheRowsAndAFinishedListIsKept() throws Exception {
        threePieces();
        list.load(app.session.routes);
        rows();
        load(app.session.routes, 0, 0, "B 5", new int[] {0, 0, 0, 4492}, new Object[] {1, "C", 12, "Arrive at C 1", 0});
        list.load(app.session.routes);
        assertNull(list.entries);
        Status[] rows = rows();
        assertEquals(1, rows.length);
        assertEquals("Arrive at C 1", rows[0].primary);
        assertEquals(500, rows[0].value, 2);
        int heard = calls;
        list.start(screen);
        Thread.sleep(100);
        assertEquals("a finished list is not loaded again", heard, calls);
        assertEquals(1, list.entries.length);
    }

    @Test
    public void theTripDetailsGiveWhatIsLeftWhileDrivingAndTheTotalsAfterArrival() throws Exception {
        threePieces();
        DetailController trip = (DetailController) app.getPanel(300);
        Session s = app.session;
        s.state = 3;
        s.target.distance = 1390;
        s.target.speed = 0;
        assertTrue(trip.hasSpeed());
        assertEquals(1390, trip.getCurrentSpeed());
        assertEquals("a standing car counts at 50 km/h", 100, trip.getElapsedSeconds());
        s.target.speed = 278;
        assertEquals(50, trip.getElapsedSeconds());
        trip.onUpdate();
        assertEquals(3, s.kind);
        s.state = 5;
        s.stateTime = 1000;
        trip.onUpdate();
        s.stateTime = 9000;
        trip.onUpdate();
        assertEquals(5, s.kind);
        assertEquals("the arrival time is kept", 1000, s.endTime);
        assertFalse(trip.hasSpeed());
        assertEquals(1500, trip.getSpeedLimit(), 3);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One route planned from the main menu and driven on the emulator's GPS track; the tests run in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RouteTest {
    static String route;

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    // the panel on screen and the canvas taking its keys (it is handed the screen after the controller)
    private static void on(int panel) {
        // Both the controller's state and the shown widget's id must match before settle waits for
        // the canvas; otherwise keys could reach the previous screen.
        waitFor(() -> state() == panel && screen().id == panel);
        settle();
    }

    private static void await(BooleanSupplier done, int seconds) {
        // Polls every 50 ms, so seconds*20 tries; the final assertion re-checks the condition
        // rather than relying on the loop count.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) pause(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static ItemModel shown() {
        ItemModel m = new ItemModel();
        // Copies the guidance item under its lock, so the getters below read one consistent
        // snapshot while guidance keeps updating it.
        synchronized (app.session.item) {
            app.session.item.copyTo(m);
        }
        return m;
    }

    // the length of one piece of the stand-in's route line: "Dizengoff 1099 m, Turn right onto Arlozorov"
    private static int metres(String piece) {
        // In the example, splitting on " m, " leaves "Dizengoff 1099", and the text after its last
        // space gives 1099.
        String s = piece.split(" m, ")[0];
        return Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1));
    }

    private static String text(Object screen, String name) {
        // These form fields are char arrays, read by reflection and turned into strings for
        // comparison.
        return new String((char[]) field(screen, name));
    }

    private static void fillForm(String street, int... number) {
        // From the form's first focus: two DOWNs then "tel", one DOWN then the street, one DOWN
        // then the digit keys of the number, and one more DOWN.
        press(DOWN, DOWN);
        type("tel");
        press(DOWN);
        type(street);
        press(DOWN);
        press(number);
        press(DOWN);
    }

    @Test
    public void a1PlanRouteByAddress() {
        // FIRE on the main menu's focused entry opens the address form, panel 601.
        press(FIRE);
        on(601);
        fillForm("ibn", '6', '7');
        await(() -> app.session.tracker.status == 1, 30); // Go needs a start point: the track's first fix
        press(FIRE);
        signIn("demo", "demo");
        // The route line is kept for the later tests; its target piece must name the typed street
        // and number.
        route = served("route from 'demo'");
        assertTrue(route, route.contains("-> Ibn Gabirol 67: "));
        // Panel 400 shows once the route is stored and ready, with the destination as the app
        // formats it and the session state at 2 or more.
        on(400);
        assertTrue(app.session.routes.isReady());
        assertEquals("Ibn Gabirol 67, Tel Aviv", app.session.routes.destination);
        assertTrue(app.session.state >= 2);
    }

    @Test
    public void a2GuidanceCountsDownOnTheGps() {
        // Waits for session state 4 with a positive distance to the next turn, so the snapshot is
        // taken while guidance is counting.
        waitFor(() -> app.session.state == 4 && shown().getTurnDistance() > 0);
        ItemModel first = shown();
        String[] pieces = route.split("; ");
        // The first instruction shown is the manoeuvre text of the first piece after the totals.
        assertEquals(pieces[1].split(" m, ")[1], first.getTitle());
        int after = 0; // what is left once the first manoeuvre is made
        // Sums every piece after the first manoeuvre; with later pieces of 1099 and 400 m, the
        // distance to go minus the turn distance must be 1499, give or take 5.
        for (int k = 2; k < pieces.length; k++) after += metres(pieces[k]);
        assertEquals(after, first.getDistanceToGo() - first.getTurnDistance(), 5);
        int last = first.getTurnDistance();
        // Three times, waits for the turn distance to change and requires each new value to be
        // smaller yet still positive, which shows the track moving toward the turn.
        for (int i = 0; i < 3; i++) {
            final int before = last;
            waitFor(() -> shown().getTurnDistance() != before);
            last = shown().getTurnDistance();
            assertTrue(before + " then " + last, last < before && last > 0);
        }
    }

    @Test
    public void a3InstructionListFromGuidance() {
        on(400);
        // FIRE on guidance opens the instruction list, whose entries are the route pieces without
        // the totals piece; they are filled in asynchronously, hence the wait on their count.
        press(FIRE);
        on(AppController.LIST);
        DataSource list = (DataSource) app.getPanel(AppController.LIST);
        waitFor(() -> list.entries != null && list.entries.length == route.split("; ").length - 1);
        String[] pieces = route.split("; ");
        for (int i = 1; i < pieces.length; i++) {
            assertEquals(pieces[i].split(" m, ")[1], list.entries[i - 1].primary);
        }
        // The last entry, at index pieces.length - 2, is the arrival line.
        assertTrue(list.entries[pieces.length - 2].primary.startsWith("Arrive at"));
        press(CLEAR);
        on(400);
    }

    @Test
    public void a4TripDetailsFromGuidance() {
        on(400);
        // CLEAR from guidance goes to panel 300, and CLEAR there returns to guidance.
        press(CLEAR);
        on(300);
        DetailController trip = (DetailController) app.getPanel(300);
        Widget form = screen();
        // Retries until the remaining distance lies strictly between zero and the route's total
        // and both form fields equal what the app's own formatters give for it, since the values
        // change with each fix.
        waitFor(() -> {
            int togo = app.session.target.distance;
            return togo > 0 && togo < app.session.routes.totalLength
                    && text(form, "distanceLeft").equals(new String(UiUtil.formatNumber(AppSettings.isMetric(), togo, (byte) 1, '\u001a', false)))
                    && text(form, "timeLeft").equals(new String(UiUtil.formatTime(trip.getSecondsToGo(), false, (byte) 0)));
        });
        press(CLEAR);
        on(400);
    }

    @Test
    public void a5ExitStopsGuidance() {
        on(400);
        waitFor(() -> app.session.state == 4);
        // RIGHT_SOFT leaves guidance for the address form and session state 0.
        press(RIGHT_SOFT);
        on(601);
        waitFor(() -> app.session.state == 0);
        // The fix timestamp moving on by more than 1.5 s shows fixes still arrive while guidance
        // stays off.
        long then = app.session.lastFix.timestamp;
        waitFor(() -> app.session.lastFix.timestamp > then + 1500);
        assertEquals(0, app.session.state);
        assertEquals(601, state());
    }

    @Test
    public void b1RouteAnswerAsDecoded() {
        RouteStore r = app.session.routes;
        String[] pieces = route.split("; ");
        assertEquals(pieces.length - 1, r.pieceCount);
        // Splitting the totals on spaces puts the metres at index 0 and the point count at index
        // 4, 2383 and 9 in the example.
        String[] sums = pieces[0].substring(pieces[0].lastIndexOf(": ") + 2).split(" "); // 2383 m, 171 s, 9 points
        assertEquals(Integer.parseInt(sums[4]), r.pointCount);
        assertEquals(Integer.parseInt(sums[0]), r.getLength(), 5);
        RecordSet rs = new RecordSet();
        int togo = r.getLength();
        // Loading each record k into the reused set must return 1. Its item 1 holds the street
        // with the length cut off, and item 3 holds the manoeuvre and the distance still to go
        // after it, within 5 m.
        for (int k = 1; k < pieces.length; k++) {
            String[] p = pieces[k].split(" m, ");
            assertEquals(1, r.loadRecord(k, rs));
            assertEquals(p[0].substring(0, p[0].lastIndexOf(' ')), rs.get(1).getName());
            assertEquals(p[1], rs.get(3).getName());
            togo -= metres(pieces[k]);
            assertEquals(togo, rs.get(3).distance, 5);
        }
        // After the loop the set holds the last record, whose item 3 carries icon 12; loading one
        // past the last piece returns -1.
        assertEquals(12, rs.get(3).iconId);
        assertEquals(-1, r.loadRecord(pieces.length, rs));
        // The destination waypoint loads by its own id and holds the full address.
        assertEquals(1, r.loadWaypoint(r.getDestinationId(), rs));
        assertEquals("Ibn Gabirol 67, Tel Aviv", rs.get(0).getName());
    }

    @Test
    public void b2UnknownStreetShowsTheServersError() {
        on(601);
        // The keys before typing leave the street field so that "herzl" takes the place of "ibn";
        // two DOWNs and FIRE then send the request.
        press(UP, UP, FIRE, CLEAR, CLEAR, CLEAR);
        type("herzl");
        press(DOWN, DOWN, FIRE);
        assertTrue(served("route from 'demo'").contains("error -30"));
        on(AppController.MESSAGE);
        String said = ((GameHost) app.getPanel(AppController.MESSAGE)).text;
        assertEquals(Prompts.errorMessage((byte) -30, null), said);
        assertEquals("Street not found.", said);
        assertEquals(0, app.session.state);
        assertEquals("Ibn Gabirol 67, Tel Aviv", app.session.routes.destination);
    }

    // the guidance's title for a place whose own name holds the placeholder text
    @Test(timeout = 5000)
    public void b4ProceedToTitleNamesTheTarget() {
        // The replacement text itself contains the placeholder; a replace that rescanned its own
        // output would never end, hence the 5 s timeout.
        assertEquals("Proceed to <target> Gate", StringTable.getStringReplaced(608, "<target>", "<target> Gate"));
    }

    // as the guidance matches each fix (the GPS's own fixes held back meanwhile: the matcher is shared)
    @Test
    public void b3FixesMatchedOnTheRouteOrOffIt() {
        RouteStore r = app.session.routes;
        RouteDisplay d = new RouteDisplay();
        PositionFix at = new PositionFix();
        synchronized (r) {
            d.setRoutes(r);
            // Two segments start at r.first[1] and r.first[2]. A fix halfway on each must match
            // with state 1, that segment's route id and a distance halfway between its two points'
            // distances to go, within 3 m.
            int a = r.first[1], b = r.first[2];
            d.update(fix(r, a, 0, 0), at);
            assertEquals(1, at.state);
            assertEquals(1, at.routeId);
            assertEquals((r.togo(a) + r.togo(a + 1)) / 2, at.distance, 3);
            d.update(fix(r, b, 0, 90), at);
            assertEquals(1, at.state);
            assertEquals(2, at.routeId);
            assertEquals((r.togo(b) + r.togo(b + 1)) / 2, at.distance, 3);
            d.update(fix(r, b, 1800, 90), at); // 200 m north of Arlozorov
            // A fix 200 m off the route gives state 3, with that offset in the accuracy field;
            // 9000 microdegrees, about 1 km, gives state 2; a cleared fix gives state 6.
            assertEquals(3, at.state);
            assertEquals(2, at.recordId);
            assertEquals(200, at.accuracy, 5);
            d.update(fix(r, b, 9000, 90), at);
            assertEquals(2, at.state);
            PositionFix none = fix(r, b, 0, 90);
            none.clear();
            d.update(none, at);
            assertEquals(6, at.state);
        }
    }

    // a fix halfway along the route's segment from point i, dLat microdegrees north of it
    private static PositionFix fix(RouteStore r, int i, int dLat, int course) {
        PositionFix f = new PositionFix();
        f.kind = 1;
        // Coordinates are averaged in microdegrees, so a dLat of 1800 moves the fix about 200 m
        // north of the segment's middle.
        f.lat = (r.lat[i] + r.lat[i + 1]) / 2 + dLat;
        f.lon = (r.lon[i] + r.lon[i + 1]) / 2;
        f.speed = 100;
        f.course = course;
        return f;
    }
}

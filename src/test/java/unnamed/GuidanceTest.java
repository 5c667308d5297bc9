package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Vector;
import midlet.SonyEr;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

public class GuidanceTest {
    static final int LAT = 32000000, LON = 34800000, NORTH = 8085, EAST = 6356; // 900 m north, 600 m east
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    NavigationThread nav;

    // the controller as screens and guidance see it, without a display: it keeps what it is asked to show and say
    static class Host extends AppController {
        final Vector prompts = new Vector();
        volatile Object shown;
        volatile String message;

        Host() {
            super(new SonyEr(), "test");
            session = new Session();
            session.tracker.lat = 32077900; // at Hotel Dizengoff
            session.tracker.lon = 34774130;
            session.tracker.status = 1;
        }

        public void show(Widget w) {
            shown = w;
        }

        public void showScreen(Panel p) {
            shown = p;
        }

        public void refresh() {
        }

        public void showMessage(String title, String text, int kind, int timeout) {
            message = text;
        }

        public boolean hasSpace() {
            return true;
        }

        public void write(int[] clips, int count, int durationMs) {
            int[] p = new int[count + 1];
            System.arraycopy(clips, 0, p, 0, count);
            p[count] = durationMs;
            prompts.addElement(p);
        }
    }

    // drives the route at 15 m/s, 10 m a fix; each fix is stamped a second old so the loop takes the next at once
    static class Drive extends GpsReader {
        // the i-th fix: x, y (m from the start), course, valid, data still coming; null at the end
        int[] step(int i) {
            int m = i * 10;
            return m > 1500 ? null : new int[] {m <= 900 ? 0 : m - 900, Math.min(m, 900), m < 900 ? 0 : 90, 1, 1};
        }

        public void run() {
            int[] ll = new int[2], s;
            for (int i = 0; !closed && (s = step(i)) != null; i++) {
                RouteUtils.unproject(s[0], s[1], ll);
                synchronized (fix) {
                    fix.lat = ll[0];
                    fix.lon = ll[1];
                    fix.speed = 150;
                    fix.course = s[2];
                }
                if (s[4] == 1) lastData = System.currentTimeMillis();
                publish(s[3] == 1);
                synchronized (fix) {
                    fix.timestamp -= 1000;
                }
                sleep(30);
            }
        }
    }

    // the route as the server sends it: North St to a right turn, East St to the destination
    static void route(RouteStore r) throws Exception {
        InstructionListTest.load(r, 1500, 120, "East St 5", new int[] {LAT, LON, LAT + NORTH, LON, LAT + NORTH, LON + EAST},
                new Object[] {1, "North St", 2, "Turn right onto East St", 1, 2, "East St", 12, "Arrive at East St 5", 12});
    }

    // an emulator device, as Headless sets it up, for the manoeuvre icons
    static void device() throws Exception {
        MicroEmulator before = MIDletBridge.getMicroEmulator();
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        ((Common) f.get(new Headless())).initParams(new ArrayList(),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.setMicroEmulator(before);
    }

    // guidance of the route with fixes from the given GPS
    Host guide(final GpsReader gps) throws Exception {
        device();
        SettingsPersistenceTest.useMemoryStores(null);
        StringTableTest.loadStrings();
        Host app = new Host();
        route(app.session.routes);
        nav = new NavigationThread(app, new SonyEr() {
            public GpsReader getGPSReader() {
                return gps;
            }

            public void setBackLight(byte level) {
            }
        });
        app.session.state = 2;
        nav.start();
        return app;
    }

    @After
    public void stop() {
        if (nav != null) nav.stopAndWait();
        MIDletBridge.setMicroEmulator(host);
    }

    @Test
    public void guidanceCountsDownToEachManoeuvreSpeaksItAndArrives() throws Exception {
        Host app = guide(new Drive());
        ItemModel seen = new ItemModel();
        Vector titles = new Vector();
        int firstToTurn = -1, lastToTurn = -1, goneAtTurn = -1;
        for (int i = 0; i < 2000 && app.session.state != 5; i++) {
            synchronized (app.session.item) {
                app.session.item.copyTo(seen);
            }
            String title = seen.getTitle();
            if (title != null && !titles.contains(title)) {
                titles.addElement(title);
                assertEquals(titles.size() == 1 ? "North St" : "East St", seen.getSubtitle());
            }
            if ("Turn right onto East St".equals(title) && seen.getProgress() > 0) {
                assertNotNull(seen.getIcon());
                if (firstToTurn < 0) {
                    firstToTurn = seen.getProgress();
                    goneAtTurn = seen.getColor() - seen.getProgress(); // what is left once the turn is made
                }
                lastToTurn = seen.getProgress();
            }
            Thread.sleep(5);
        }
        assertEquals(5, app.session.state);
        assertEquals("Turn right onto East St", titles.elementAt(0));
        assertEquals("Arrive at East St 5", titles.elementAt(1));
        assertTrue(firstToTurn > 800 && lastToTurn < 100);
        assertEquals(600, goneAtTurn, 2);
        // in 300 m, turn right (1200 ms lead, 900 + 700 ms of clips); turn right; then East St's own two
        assertArrayEquals(new int[] {RouteCalculator.CLIP_300M, 1, 2800}, (int[]) app.prompts.elementAt(0));
        assertArrayEquals(new int[] {1, 1900}, (int[]) app.prompts.elementAt(1));
        assertArrayEquals(new int[] {RouteCalculator.CLIP_300M, 12, 4000}, (int[]) app.prompts.elementAt(2));
    }

    @Test
    public void leavingTheRouteThenLosingTheFixThenTheDataBringTheirMessages() throws Exception {
        Host app = guide(new Drive() {
            int[] step(int i) {
                return i < 30 ? new int[] {0, i * 10, 0, 1, 1} // on North St
                        : i < 50 ? new int[] {200, 300 + (i - 30) * 10, 0, 1, 1} // 200 m east of it
                        : i < 80 ? new int[] {0, 0, 0, 0, 1} // the GPS sends, without a fix
                        : i < 250 ? new int[] {0, 0, 0, 0, 0} : null; // and then nothing new
            }
        });
        ItemModel seen = new ItemModel();
        boolean offRoute = false, waiting = false;
        for (int i = 0; i < 2000 && !StringTable.getString(85).equals(seen.getNote()); i++) {
            synchronized (app.session.item) {
                app.session.item.copyTo(seen);
            }
            offRoute |= seen.getMode() == 1 && StringTable.getString(607).equals(seen.getTitle());
            waiting |= offRoute && seen.enabled; // shown as 611
            Thread.sleep(5);
        }
        assertTrue(offRoute);
        assertTrue(waiting);
        assertEquals(3, seen.getMode());
        assertEquals(StringTable.getString(85), seen.getNote());
    }

    @Test
    public void eachStretchIsPlannedWithItsPromptsAndOnlyTheLastArrives() throws Exception {
        RouteStore r = new RouteStore();
        route(r);
        RouteCalculator planner = new RouteCalculator();
        planner.begin(r, true, false);
        PositionFix at = new PositionFix();
        at.state = 1;
        at.routeId = 1;
        at.distance = 1400;
        RouteList none = new RouteList(), list = new RouteList();
        assertEquals(1, planner.plan(at, none, list, true, true, 111));
        assertEquals(600, list.start);
        assertEquals(1500, list.end);
        assertEquals(0, kinds(list, 32));
        assertEquals(1, kinds(list, 64));
        assertEquals(2, kinds(list, 2)); // 900 m: the 300 m prompt and the one at the turn, no 1 km prompt
        assertEquals(0, planner.plan(at, list, new RouteList(), true, true, 111)); // still on the planned stretch
        assertTrue(planner.tryAdvance(at, list));
        at.routeId = 2;
        at.distance = 500;
        assertEquals(1, planner.plan(at, none, list, false, true, 111));
        assertTrue(list.complete);
        assertEquals(1, kinds(list, 32));
        assertEquals(RouteCalculator.CLIP_1000FT, list.items[indexOf(list, 2)].data[0]); // not metric: feet
        at.state = 3;
        assertEquals(-1, planner.plan(at, none, list, true, true, 111));
    }

    static int kinds(RouteList list, int kind) {
        int n = 0;
        for (int i = 0; i < list.count; i++) if (list.items[i].kind == kind) n++;
        return n;
    }

    static int indexOf(RouteList list, int kind) {
        for (int i = 0; i < list.count; i++) if (list.items[i].kind == kind) return i;
        return -1;
    }

    @Test
    public void fixesAreMatchedOntoTheRouteOffItFarAwayAndWithoutAFix() throws Exception {
        Session s = new Session();
        route(s.routes);
        RouteDisplay d = new RouteDisplay();
        d.setRoutes(s.routes);
        PositionFix t = new PositionFix();
        d.update(fix(0, 300), t);
        assertEquals(1, t.state);
        assertEquals(1, t.routeId);
        assertEquals(1200, t.distance, 2);
        d.update(fix(150, 900), t);
        assertEquals(2, t.routeId);
        assertEquals(450, t.distance, 2);
        d.update(fix(250, 1100), t);
        assertEquals(3, t.state);
        assertEquals(2, t.recordId); // the road to go back to
        assertEquals(200, t.accuracy, 2);
        d.update(fix(1500, 1500), t);
        assertEquals(2, t.state);
        PositionFix none = fix(0, 0);
        none.clear();
        d.update(none, t);
        assertEquals(6, t.state);
    }

    static PositionFix fix(int x, int y) {
        int[] ll = new int[2];
        RouteUtils.unproject(x, y, ll);
        PositionFix f = new PositionFix();
        f.kind = 1;
        f.lat = ll[0];
        f.lon = ll[1];
        f.speed = 150;
        f.course = y < 900 ? 0 : 90;
        return f;
    }

    @Test
    public void voiceClipsWithoutTheirFilesLeaveThePlayerFreeForTheNextPrompt() throws Exception {
        SettingsPersistenceTest.useMemoryStores(null);
        SonyEr phone = new SonyEr();
        phone.m_soundContentType = "audio/mpeg";
        AppController app = new AppController(phone, "test");
        assertTrue(app.hasSpace());
        Thread.sleep(200); // the player's thread waits for its first clips
        app.write(new int[] {RouteCalculator.CLIP_300M, 1}, 2, 2800);
        for (int i = 0; i < 100 && !app.hasSpace(); i++) Thread.sleep(20);
        assertTrue(app.hasSpace());
    }
}

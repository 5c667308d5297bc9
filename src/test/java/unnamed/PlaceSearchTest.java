package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class PlaceSearchTest {
    static final MemoryRecordStoreManager RMS = new MemoryRecordStoreManager();
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    GuidanceTest.Host app;

    // a fresh stand-in with the two messages on a free port, the app's URL pointing at it, and an in-memory RMS
    static GuidanceTest.Host start(MicroEmulator host) throws Exception {
        StringTableTest.loadStrings();
        ServerSocket s = new ServerSocket(0);
        String port = "" + s.getLocalPort();
        s.close();
        String old = System.setProperty("port", port);
        server.NavServer.main(new String[] {"demo", "demo", "stubs/server/inbox.txt"});
        if (old != null) System.setProperty("port", old);
        String url = "http://127.0.0.1:" + port + "/nav";
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(PlaceSearchTest.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (o, m, a) -> "getRecordStoreManager".equals(m.getName()) ? RMS
                        : "getAppProperty".equals(m.getName()) && "Server-URL".equals(a[0]) ? url
                        : host == null ? null : m.invoke(host, a)));
        GpsRegistry.userName = GpsRegistry.password = "demo";
        return new GuidanceTest.Host();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) Thread.sleep(20);
        assertTrue("timed out", done.call());
    }

    // puts the emulator back and forgets the account and the failed request
    static void reset(MicroEmulator host) {
        MIDletBridge.setMicroEmulator(host);
        GpsRegistry.userName = GpsRegistry.password = null;
        GpsRegistry.failed = null;
    }

    @Before
    public void setUp() throws Exception {
        app = start(host);
    }

    @After
    public void restore() {
        reset(host);
    }

    DataSource search(String text, boolean withMode) throws Exception {
        SettingsModel form = (SettingsModel) app.getPanel(610);
        if (withMode) form.selectMode();
        form.apply(text);
        form.apply(true);
        await(() -> app.shown instanceof DataSource);
        return (DataSource) app.shown;
    }

    @Test
    public void searchListsThePlacesNearestFirstAndOpensOne() throws Exception {
        DataSource list = search(" dizengoff ", false);
        assertEquals(2, list.entries.length);
        assertEquals("Hotel Dizengoff", list.entries[0].primary);
        assertEquals("Cafe Dizengoff", list.entries[1].primary);
        assertTrue(list.entries[0].value < 20 && list.entries[1].value > 300);
        assertEquals("Dizengoff 119, Tel Aviv", list.entries[1].secondary);
        assertEquals("dizengoff", Lists.getChoices()[0]);
        list.open(1);
        Model details = (Model) app.shown;
        assertEquals("Cafe Dizengoff", details.title);
        assertEquals("03-5550201", details.line2);
        assertEquals(0, details.getLevel());
    }

    @Test
    public void aSearchInACategoryWithNoMatchGivesAnEmptyList() throws Exception {
        DataSource list = search("dizengoff", true);
        assertEquals(0, list.entries.length);
        assertEquals(0, list.places.length);
    }

    @Test
    public void recentEntriesComeNewestFirstWithoutRepeatsAndAtMostTen() {
        for (int i = 0; i < 12; i++) Lists.add("place " + i);
        Lists.add("place 5");
        Lists.add("   ");
        Lists.onSettingsLoaded();
        String[] recent = Lists.getChoices();
        assertEquals(10, recent.length);
        assertEquals("place 5", recent[0]);
        assertEquals("place 11", recent[1]);
        assertEquals("place 2", recent[9]);
    }

    @Test
    public void aSavedPlaceIsReadBackByTheNextStartAndCanBeDeleted() throws Exception {
        PlaceRecord cafe = new PlaceRecord();
        cafe.title = "Cafe Dizengoff";
        cafe.street = "Dizengoff 119";
        cafe.city = "Tel Aviv";
        cafe.phone = "03-5550201";
        cafe.category = 2;
        cafe.latitude = 32081000;
        cafe.longitude = 34773900;
        Model found = new Model(AppController.ITEM, app);
        found.show(cafe, 0);
        found.onOption5();
        assertEquals(StringTable.getString(490), app.message);

        GuidanceTest.Host next = new GuidanceTest.Host();
        Model book = (Model) next.getPanel(AppController.ITEM);
        book.openBook();
        DataSource list = (DataSource) next.shown;
        assertEquals(1, list.entries.length);
        PlaceRecord back = list.places[0];
        assertEquals("Dizengoff 119", back.street);
        assertEquals("03-5550201", back.phone);
        assertEquals(2, back.category);
        assertEquals(34773900, back.longitude);
        assertEquals(345, list.entries[0].value, 2);
        list.open(0);
        assertSame(book, next.shown);
        assertEquals(4, book.getLevel());
        book.onOption7();
        new Model(AppController.ITEM, next).openBook();
        assertEquals(0, ((DataSource) next.shown).entries.length);
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class SettingsPersistenceTest {

    // javax.microedition.rms over the emulator's in-memory record stores, as Headless keeps them
    static void useMemoryStores(final String serverUrl) {
        final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? stores
                        : m.getName().equals("getAppProperty") && "Server-URL".equals(a[0]) ? serverUrl : null));
        AppSettings.setRecordStoreManager(new RecordStoreManager());
    }

    @Before
    public void setUp() {
        useMemoryStores(null);
    }

    private static void writeStore(byte[]... records) {
        RecordStore rs = new RecordStoreManager().open("Inca_settings", true);
        for (byte[] r : records) rs.addRecord(r, 0, r.length);
        rs.close();
    }

    private static int headerVersion() throws Exception {
        RecordStore rs = new RecordStoreManager().open("Inca_settings", false);
        byte[] header = rs.readRecord(1);
        rs.close();
        return new DataInputStream(new ByteArrayInputStream(header)).readInt();
    }

    @Test
    public void everySavedKeyComesBackAtTheNextStart() {
        AppSettings.loadSettings(); // a first start: the empty keyed store is made
        AppSettings.homeAddress = "Dizengoff 50";
        AppSettings.workAddress = "Allenby 10";
        AppSettings.favoriteName = "Home";
        AppSettings.routeTypeIndex = 2;
        AppSettings.avoidTolls = false;
        AppSettings.avoidHighways = true;
        AppSettings.timeoutHours = 5;
        AppSettings.unitSystem = 1;
        AppSettings.autoReroute = true;
        AppSettings.zoomLevel = 7;
        AppSettings.reportErrors = true;
        AppSettings.routeOptionIndex = 0;
        AppSettings.historyCount = 3;
        Account last = new Account();
        last.status = 1;
        last.lat = 32080000;
        last.lon = 34780000;
        last.heading = 90;
        AppSettings.routePrefs.set(last);
        AppSettings.volumePercent = 60;
        AppSettings.option = 9;
        AppSettings.defaultStyle = 4;
        AppSettings.mapDetailLevel = 2;
        AppSettings.soundEnabled = false;
        AppSettings.lastRouteLabel = "To work";
        AppSettings.restored = false;
        AppSettings.showTraffic = true;
        AppSettings.saveOnExit = false;
        AppSettings.settingsDirty = true;
        assertTrue(AppSettings.saveSettings());

        AppSettings.homeAddress = AppSettings.workAddress = AppSettings.favoriteName = AppSettings.lastRouteLabel = "";
        AppSettings.routeTypeIndex = AppSettings.unitSystem = AppSettings.routeOptionIndex = AppSettings.mapDetailLevel = 9;
        AppSettings.avoidHighways = AppSettings.autoReroute = AppSettings.reportErrors = AppSettings.showTraffic = false;
        AppSettings.soundEnabled = AppSettings.saveOnExit = true;
        AppSettings.timeoutHours = AppSettings.zoomLevel = AppSettings.historyCount = AppSettings.option = 0;
        AppSettings.defaultStyle = AppSettings.volumePercent = 0;
        AppSettings.routePrefs = new Account();
        AppSettings.loadSettings();

        assertEquals("Dizengoff 50", AppSettings.homeAddress);
        assertEquals("Allenby 10", AppSettings.workAddress);
        assertEquals("Home", AppSettings.favoriteName);
        assertEquals(2, AppSettings.routeTypeIndex);
        assertFalse(AppSettings.avoidTolls);
        assertTrue(AppSettings.avoidHighways);
        assertEquals(5, AppSettings.timeoutHours);
        assertEquals(1, AppSettings.unitSystem);
        assertFalse(AppSettings.isMetric());
        assertTrue(AppSettings.autoReroute);
        assertEquals(7, AppSettings.zoomLevel);
        assertTrue(AppSettings.reportErrors);
        assertEquals(0, AppSettings.routeOptionIndex);
        assertEquals(3, AppSettings.historyCount);
        // key 26: Account.read takes exactly what saveSettings wrote
        assertEquals(1, AppSettings.routePrefs.status);
        assertEquals(32080000, AppSettings.routePrefs.lat);
        assertEquals(34780000, AppSettings.routePrefs.lon);
        assertEquals(90, AppSettings.routePrefs.heading);
        assertEquals(60, AppSettings.volumePercent);
        assertEquals(9, AppSettings.option);
        assertEquals(4, AppSettings.defaultStyle);
        assertFalse(AppSettings.hideLanes);
        assertEquals(2, AppSettings.mapDetailLevel);
        assertFalse(AppSettings.soundEnabled);
        assertEquals("To work", AppSettings.lastRouteLabel);
        assertFalse(AppSettings.restored);
        assertTrue(AppSettings.showTraffic);
        assertFalse(AppSettings.saveOnExit);
        assertFalse(AppSettings.settingsDirty);
    }

    @Test
    public void anOldVersionedRecordIsReadAndMigratedToTheKeyedFormat() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(3); // version 3: everything in the first record
        o.writeByte(1); // route type
        o.writeInt(6); // option bits
        o.writeByte(0); // voice
        o.writeUTF("Allenby 10");
        o.writeByte(7); // a unit system this build does not know
        o.writeInt(0);
        o.writeByte(11); // the last request: a ByteMessage
        o.writeUTF("demo");
        o.writeUTF("demo");
        o.writeInt(0);
        o.writeUTF("Dizengoff 50");
        o.writeBoolean(false);
        o.writeUTF("Home");
        o.writeBoolean(true); // auto reroute
        o.writeInt(5); // zoom
        o.writeBoolean(false);
        o.writeBoolean(false);
        for (int i = 0; i < 6; i++) o.writeInt(0); // no last position
        o.writeLong(0);
        o.writeInt(0);
        o.writeBoolean(false);
        o.writeBoolean(false);
        o.writeLong(123L);
        o.writeUTF("t");
        writeStore(b.toByteArray());

        AppSettings.loadSettings();
        assertEquals(1, AppSettings.routeTypeIndex);
        assertEquals(6, AppSettings.timeoutHours);
        assertEquals("Allenby 10", AppSettings.workAddress);
        assertEquals("Dizengoff 50", AppSettings.homeAddress);
        assertEquals("Home", AppSettings.favoriteName);
        assertTrue(AppSettings.autoReroute);
        assertEquals(5, AppSettings.zoomLevel);
        assertEquals(0, AppSettings.unitSystem); // put right by the migration
        assertEquals(100, headerVersion());

        AppSettings.routeTypeIndex = 0;
        AppSettings.workAddress = "";
        AppSettings.loadSettings(); // the next start reads the keyed store
        assertEquals(1, AppSettings.routeTypeIndex);
        assertEquals("Allenby 10", AppSettings.workAddress);
    }

    @Test
    public void aDamagedStoreIsRewrittenAndStillSaves() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(100);
        o.writeLong(0);
        o.writeUTF("");
        byte[] header = b.toByteArray();
        b.reset();
        o.writeInt(4);
        o.writeByte(1);
        o.writeInt(77); // no such key
        o.writeInt(1);
        writeStore(header, b.toByteArray());

        AppSettings.loadSettings();
        RecordStore rs = new RecordStoreManager().open("Inca_settings", false);
        assertArrayEquals(new byte[2], rs.readRecord(2)); // the keyed record made anew, empty
        rs.close();

        AppSettings.routeTypeIndex = 2;
        AppSettings.settingsDirty = true;
        AppSettings.saveSettings();
        AppSettings.routeTypeIndex = 0;
        AppSettings.loadSettings();
        assertEquals(2, AppSettings.routeTypeIndex);
    }
}

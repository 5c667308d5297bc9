/*
 * Checks three things: settings changed on screen survive a restart, an old single-record settings
 * store is read and rewritten in the current form, and the option rows reach the sound prompts and
 * the route request. The tests share one phone and run in name order. Each one enters the settings
 * through the main-menu helper and leaves them by done().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Form;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    // rows: route type, units, avoid highways, avoid ferries, voice prompts, avoid tolls, backlight
    static SettingsForm settings() {
        // Reaches the settings form through the main-menu helper; the cast fails if another screen
        // comes up.
        MainMenuTest.option('3', 1);
        return (SettingsForm) screen();
    }

    static void done() {
        // LEFT_SOFT then '2' picks the second entry of the form's menu, after which the helper
        // returns to the main menu.
        press(LEFT_SOFT, '2');
        MainMenuTest.backToMenu();
    }

    @Test
    public void a_changedSettingsComeBackAfterARestart() throws Exception {
        settings();
        press(DOWN, FIRE, DOWN, FIRE); // Km to Miles, Avoid highways on
        done();
        // Overwriting the in-memory values before the restart means the 1 and 25 asserted below
        // can only have been read back from the record store.
        AppSettings.unitSystem = 0;
        AppSettings.optionMask = 24;
        restart();
        SettingsForm form = settings();
        assertEquals(1, AppSettings.unitSystem);
        assertEquals(25, AppSettings.optionMask);
        assertEquals("Miles, Yards", form.row(1).text);
        // The row's icon must be the very image the form keeps in checkFull.
        assertSame(field(form, "checkFull"), form.row(2).icon);
        done();
    }

    // an old store (version 3, all in one record) with the unit system given
    static void loadOld(int units) throws Exception {
        // Fields are written in the exact order and widths the old reader expects; one byte, int
        // or string more or less would shift every later field.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(3);
        o.writeByte(1); // route type
        o.writeInt(6); // option bits
        o.writeByte(0);
        o.writeUTF("Allenby 10");
        o.writeByte(units);
        o.writeInt(0);
        o.writeByte(11); // the last request
        o.writeUTF("demo");
        o.writeUTF("demo");
        o.writeInt(0);
        o.writeUTF("Dizengoff 50");
        o.writeBoolean(false);
        o.writeUTF("Home");
        o.writeBoolean(true);
        o.writeInt(5);
        o.writeShort(0); // two flags
        for (int i = 0; i < 6; i++) o.writeInt(0); // no last position
        o.writeLong(0);
        o.writeInt(0);
        o.writeShort(0);
        o.writeLong(123);
        o.writeUTF("t");
        RecordStoreManager stores = new RecordStoreManager();
        // The store is deleted and recreated, so the one record written is record 1.
        stores.delete("Inca_settings");
        RecordStore rs = stores.open("Inca_settings", true);
        rs.addRecord(b.toByteArray(), 0, b.size());
        rs.close();
        // Loading reads this record as version 3 and migrates it.
        AppSettings.loadSettings();
    }

    @Test
    public void b_anOldStoreIsMigratedAndKeepsMilesAndYards() throws Exception {
        // Units 3 is kept as is, and route type, options, both addresses, zoom and timestamp land
        // in their fields.
        loadOld(3);
        assertEquals(3, AppSettings.unitSystem);
        assertEquals(1, AppSettings.routeTypeIndex);
        assertEquals(6, AppSettings.optionMask);
        assertEquals("Allenby 10", AppSettings.gpsUrl);
        assertEquals("Dizengoff 50", AppSettings.homeAddress);
        assertEquals(5, AppSettings.zoomLevel);
        assertEquals(123, AppSettings.savedTimestamp);
        // After loading, the first record starts with 100, the migrated layout's version.
        RecordStore rs = new RecordStoreManager().open("Inca_settings", false);
        assertEquals(100, new DataInputStream(new ByteArrayInputStream(rs.readRecord(1))).readInt());
        rs.close();
        // Clearing two fields and loading again shows they come back from the rewritten store, not
        // from memory.
        AppSettings.unitSystem = 0;
        AppSettings.gpsUrl = "";
        AppSettings.loadSettings(); // the next start reads the migrated store
        assertEquals(3, AppSettings.unitSystem);
        assertEquals("Allenby 10", AppSettings.gpsUrl);
        // Unit system 7 falls back to 0.
        loadOld(7); // a unit system this build does not know
        assertEquals(0, AppSettings.unitSystem);
    }

    @Test
    public void c_optionRowsReachTheRouteRequestAndThePrompts() throws Exception {
        // Starting from mask 8 with tolls off, the toggles below must give a mask of 3.
        AppSettings.optionMask = 8;
        AppSettings.avoidTolls = false;
        settings();
        press(DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE); // highways and ferries on, voice prompts off
        done();
        assertEquals(3, AppSettings.optionMask);
        SoundPlayer player = app.device.getSoundPlayer();
        int[] clips = {1};
        synchronized (player) { // held, the player cannot finish a prompt before it is checked
            // With mask 3 the player stays ready, so no clip is played; with 8 set the clip starts
            // and the player is no longer ready.
            app.playClips(clips, 1, 0);
            assertTrue(player.isReady());
            AppSettings.optionMask |= 8;
            app.playClips(clips, 1, 0);
            assertFalse(player.isReady());
        }
        // Waits outside the lock for the clip to finish before the route request.
        waitFor(player::isReady);
        ((Handler) app.getPanel(601)).route(new PlaceRecord());
        waitFor(() -> display().getCurrent() instanceof Form); // the stand-in asks for a sign-in first
        IntPairRecord options = (IntPairRecord) GpsRegistry.failed.getPayload().get(10, 0);
        assertEquals(2 | 4, options.yValue); // highways, ferries, no tolls
        Form form = (Form) display().getCurrent();
        // The form is answered with its second command, not the first one that signIn uses.
        display().commandAction(command(form, 1), form);
    }
}

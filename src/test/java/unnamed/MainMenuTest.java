/*
 * Checks the main menu after start-up and the screens its options menu opens; each test returns to
 * the main menu so the next starts from there. option presses the left soft key and a digit, waits
 * for the given state and lets the app settle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    // the n-th entry of the screen's Options menu (left soft key)
    static void option(char n, int state) {
        press(LEFT_SOFT, n);
        waitFor(() -> state() == state);
        settle();
    }

    static void backToMenu() {
        // Waits for a MenuScreen3, the main menu's type, then settles before the next key press.
        waitFor(() -> screen() instanceof MenuScreen3);
        settle();
    }

    @Test
    public void startShowsTheMainMenu() throws Exception {
        assertSame(BlinkingCanvas.instance, display().getCurrent());
        MenuScreen3 menu = (MenuScreen3) screen();
        assertEquals("SonyEr Navigator", menu.title);
        String rows = "";
        for (int i = 0; i < menu.rows.size(); i++) rows += new String(menu.row(i).caption) + "|";
        assertEquals("Plan route|Points of interest|My location|Address book|Inbox|", rows);
        BaseMidlet midlet = (BaseMidlet) app.device;
        assertTrue(midlet.m_pFirstCharset instanceof HebrewCharset);
        assertNotNull(midlet.m_pSecCharset);
        assertFalse(Settings.sameLang); // Hebrew and English
        assertNotNull(Settings.mediumBoldFont);
        // A settings record store named Inca_settings can be opened after start-up.
        RecordStore settings = new RecordStoreManager().open("Inca_settings", false);
        assertNotNull(settings);
        settings.close();
    }

    @Test
    public void optionsMenuOpensHelpSettingsAndSupport() {
        option('2', 617);
        press(RIGHT_SOFT);
        backToMenu();
        // Options item 2 opens state 617 and item 3 opens state 1, a SettingsForm; item 1 is
        // awaited by its screen type rather than a state.
        option('3', 1);
        assertTrue(screen() instanceof SettingsForm);
        press(RIGHT_SOFT);
        backToMenu();
        press(LEFT_SOFT, '1');
        waitFor(() -> screen() instanceof SupportScreen);
        press(RIGHT_SOFT);
        backToMenu();
    }

    @Test
    public void helpShowsTheMainMenuTopicAndItsCallButtonRebindsCommand209() throws Exception {
        option('2', 617);
        MenuScreen help = (MenuScreen) screen();
        assertEquals(100, ((GameHost) app.getPanel(617)).helpTopic);
        // There are six rows, each with a label starting with string ids[2i] and a value equal to
        // string ids[2i+1]; for example, row 0 pairs 626 with 627.
        assertEquals(6, field(help, "rowCount"));
        TextBuffer[] labels = (TextBuffer[]) field(help, "labelBuffers");
        TextBuffer[] values = (TextBuffer[]) field(help, "valueBuffers");
        int[] ids = {626, 627, 489, 621, 504, 624, 487, 619, 490, 622, 556, 625};
        for (int i = 0; i < 6; i++) {
            assertTrue(new String(labels[i].text).startsWith(StringTable.getString(ids[2 * i])));
            assertEquals(StringTable.getString(ids[2 * i + 1]), new String(values[i].text));
        }
        Command2 code = (Command2) app.getScreen(209);
        press(LEFT_SOFT, '1'); // Call support
        // After Call support, the object held as screen 209 is also returned for screen 203 and is
        // disabled, while the help screen stays open.
        waitFor(() -> app.getScreen(203) == code);
        assertEquals(false, field(code, "enabled"));
        assertEquals(617, state());
        press(RIGHT_SOFT);
        backToMenu();
    }
}

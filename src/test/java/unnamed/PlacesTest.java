package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In name order: the first search runs in the track's first 15 s, before the GPS has a fix.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlacesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    // the list's row of the place focused; the app's lock is held while a screen is being shown
    private static ListItem row(String title) {
        // The check runs under that lock, so the list is never counted while it is half built; it
        // waits at most the 10 s waitFor allows (200 polls of 50 ms).
        waitFor(() -> {
            synchronized (app) {
                return state() == 179 && ((BaseScreen) screen()).rows.size() > 0;
            }
        });
        BaseScreen list = (BaseScreen) screen();
        // Moves down one row at a time, at most nine presses, waiting for each focus change before
        // the next so no press is lost; if the title is not reached, whatever row then has focus
        // is returned.
        for (int i = 0; i < 9 && !title.equals(((ListItem) list.getFocused()).primary); i++) {
            int from = list.focusIndex;
            press(DOWN);
            waitFor(() -> list.focusIndex != from);
        }
        return (ListItem) list.getFocused();
    }

    // the found place opened and saved by Copy, the sixth entry of its options menu
    private static void save(String title) {
        // FIRE opens the focused place; its panel, state 181, must carry the expected title before
        // the options are used.
        press(FIRE);
        waitFor(() -> state() == 181);
        assertEquals(title, ((Model) app.getPanel(181)).title);
        // LEFT_SOFT opens the options menu and '6' picks its sixth entry; the panel that follows
        // must show string 490.
        press(LEFT_SOFT, '6');
        waitFor(() -> state() == 620);
        assertEquals(StringTable.getString(490), ((GameHost) app.getPanel(620)).text);
    }

    @Test
    public void a_searchBeforeAFixListsNoDistances() {
        // The tracker must not yet be in status 1, the status the next test waits for as the fix.
        assertNotEquals(1, app.session.tracker.status);
        choose(1);
        waitFor(() -> state() == 610);
        type("dizengoff");
        press(FIRE);
        signIn("demo", "demo");
        assertTrue(served("POI search from 'demo'").endsWith("'dizengoff' in All: Cafe Dizengoff, Hotel Dizengoff"));
        row("Cafe Dizengoff");
        BaseScreen list = (BaseScreen) screen();
        assertEquals(2, list.rows.size());
        // Without a position, each of the two rows shows "--" in place of a distance.
        for (int i = 0; i < 2; i++) assertEquals("--", list.row(i).text);
        save("Cafe Dizengoff");
    }

    @Test
    public void b_placeFoundNearbyShowsItsDistanceAndIsSavedOnce() {
        // Waits up to 30 s of wall time for status 1; the loop itself does not fail, so a missing
        // fix shows up in the distance assertions below.
        long end = System.currentTimeMillis() + 30000;
        while (app.session.tracker.status != 1 && System.currentTimeMillis() < end) pause(100);
        choose(1);
        // Entry '2' of the search screen's soft menu brings up a choice form whose first row is
        // the term searched in the previous test; FIRE takes it back to the search screen, and the
        // next FIRE searches without retyping.
        press(LEFT_SOFT, '2');
        waitFor(() -> screen() instanceof ChoiceForm);
        assertEquals("dizengoff", ((BaseScreen) screen()).row(0).text);
        press(FIRE);
        waitFor(() -> state() == 610);
        press(FIRE);
        Matcher m = Pattern.compile("Cafe Dizengoff (\\d+) m").matcher(served("POI search from 'demo': 'dizengoff'"));
        assertTrue(m.find());
        ListItem cafe = row("Cafe Dizengoff");
        DataSource found = (DataSource) app.getPanel(179);
        // The entry behind the focused row, found by the row's index in the list, must hold
        // exactly the server's metres, while the row text is a number followed by m or km.
        assertEquals(Integer.parseInt(m.group(1)), found.entries[((BaseScreen) screen()).rows.indexOf(cafe)].distance);
        assertTrue(cafe.text, cafe.text.matches("[0-9.]+ k?m"));
        // This second save of the same place is what the next test checks does not create a
        // duplicate.
        save("Cafe Dizengoff");
    }

    @Test
    public void c_addressBookKeepsTheSavedPlaceOnceAcrossRestart() throws Exception {
        // Main menu entry 3 lists saved places; a single row shows the two saves above left one
        // copy.
        choose(3);
        row("Cafe Dizengoff");
        assertEquals(1, ((BaseScreen) screen()).rows.size());
        press(FIRE);
        waitFor(() -> state() == 181);
        Model place = (Model) app.getPanel(181);
        assertEquals("Cafe Dizengoff", place.title);
        assertEquals(4, place.getState());
        // left to right, the title leaves room at its left for the icon: the icon is drawn there
        Image icon = Image.createImage(24, 24);
        Graphics g = icon.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 24, 24);
        // Setting the icon field directly and painting the panel into an off-screen image lets the
        // test find where red pixels land.
        place.icon = icon;
        ItemPanel panel = (ItemPanel) screen();
        Image shot = Image.createImage(panel.width, panel.height);
        panel.paintContent(shot.getGraphics());
        int[] rgb = new int[panel.width * panel.height];
        shot.getRGB(rgb, 0, panel.width, 0, 0, panel.width, panel.height);
        int right = -1;
        // Keeps the largest x of any pure red pixel, with alpha masked off; -1 means none was
        // drawn, and the icon must end left of the panel's middle.
        for (int i = 0; i < rgb.length; i++) if ((rgb[i] & 0xffffff) == 0xff0000) right = Math.max(right, i % panel.width);
        assertTrue("icon up to x " + right, right >= 0 && right < panel.width / 2);
        // None of the panel's commands may carry text ids 372, 385 or 386.
        for (int i = 0; i < screen().commands.size(); i++) {
            int text = ((Button) screen().commands.elementAt(i)).textId;
            assertTrue("offers " + text, text != 372 && text != 385 && text != 386);
        }
        // After the restart only the record stores survive, so the single row must come from
        // storage.
        restart();
        choose(3);
        row("Cafe Dizengoff");
        assertEquals(1, ((BaseScreen) screen()).rows.size());
    }

    // a field at its maximum length takes no more letters, and another key pressed twice changes none of them
    @Test
    public void d_fullSearchFieldKeepsItsText() {
        choose(1);
        waitFor(() -> state() == 610);
        // Each '1' then RIGHT types the first character of key 1's set and ends the letter; after
        // forty pairs the field must hold 40 characters.
        for (int i = 0; i < 40; i++) press('1', RIGHT);
        String full = typed();
        assertEquals(40, full.length());
        // By multi-tap, '2' twice would cycle to the second letter of key 2, yet the text must not
        // change at all.
        press('2', '2');
        assertEquals(full, typed());
    }

    private static String typed() {
        // Reads the text buffer inside the canvas's private textInput object by reflection, two
        // levels deep.
        return field(field(BlinkingCanvas.instance, "textInput"), "text").toString();
    }
}

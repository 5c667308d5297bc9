package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import org.junit.After;
import org.junit.Test;

public class UiFrameworkTest {

    // every character six pixels wide
    static final Font2 FIXED = new Font2() {
        public int measure(char[] s, int off, int len) {
            return 6 * len;
        }

        public void drawChars(char[] s, Graphics g, int off, int len, int x, int y, int anchor) {
        }
    };

    private static String visual(String logical) {
        char[] c = logical.toCharArray();
        TextLayout.transform(c, 0, c.length);
        return new String(c);
    }

    @After
    public void restore() {
        BlinkingCanvas.instance = null;
    }

    static BlinkingCanvas canvas() throws Exception {
        return (BlinkingCanvas) InboxTest.unsafe().allocateInstance(BlinkingCanvas.class);
    }

    @Test
    public void textWrapsAtWordsWithinTheWidthAndLineLimit() {
        TextBuffer text = new TextBuffer();
        text.setText("Enter an address and get a route to it.");
        assertEquals(5, UiUtil.layoutText(text, FIXED, 10, 60));
        String[] lines = new String(text.toChars(true)).split("\n");
        assertEquals("Enter an", lines[0].trim());
        for (int i = 0; i < lines.length; i++) assertTrue(lines[i], lines[i].trim().length() <= 10);
        assertEquals("it.", lines[lines.length - 1].trim());

        text.setText("Enter an address and get a route to it.");
        assertEquals(2, UiUtil.layoutText(text, FIXED, 2, 60)); // no more lines than asked for
    }

    @Test
    public void bidiReversesOnlyRightToLeftRunsAndKeepsNumbersInOrder() {
        assertEquals("Plan route 12", visual("Plan route 12"));
        assertEquals("Go to \u05d1\u05d9\u05d1\u05d0 \u05dc\u05ea now", visual("Go to \u05ea\u05dc \u05d0\u05d1\u05d9\u05d1 now"));
        assertEquals("120 \u05dd\u05d5\u05dc\u05e9", visual("\u05e9\u05dc\u05d5\u05dd 120"));
        assertEquals("\u05d2 (\u05d1) \u05d0", visual("\u05d0 (\u05d1) \u05d2")); // brackets mirrored
    }

    @Test
    public void helpTextsNameTheApplication() throws Exception {
        StringTableTest.loadStrings();
        String text = new String(StringTable.getStringReplacedIfSet(682, "<APP_NAME>", "SonyEr Navigator"));
        assertTrue(text, text.startsWith("SonyEr Navigator ") && text.indexOf('<') < 0);
    }

    @Test
    public void backFromTheFirstScreenEndsTheMidlet() {
        final boolean[] destroyed = new boolean[1];
        SettingsPersistenceTest.useMemoryStores(null);
        BaseMidlet host = new SupportCodeTest.Phone() {
            protected void destroyApp(boolean unconditional) {
                destroyed[0] = true;
            }
        };
        new AppController(host, "SonyEr Navigator").back();
        assertTrue(destroyed[0]);
    }

    @Test
    public void upAndDownMoveTheFocusOverFocusableRowsAndKeepItInView() throws Exception {
        BlinkingCanvas.instance = canvas();
        BlinkingCanvas.instance.defaultFont = FIXED; // rows 6 pixels tall
        BaseScreen s = new BaseScreen(0, null, 0) { };
        s.viewBottom = 18; // three rows fit
        for (int i = 0; i < 6; i++) {
            Event e = new Event(s, i, null, "Row", 0);
            if ("-+-++-".charAt(i) == '-') e.flags = Event.STATIC;
            s.addItem(e);
        }
        s.relayout();
        StringBuffer seen = new StringBuffer(s.focusIndex + "/" + s.scrollOffset);
        int[] keys = {Widget.KEY_DOWN, Widget.KEY_DOWN, Widget.KEY_DOWN, Widget.KEY_DOWN,
                Widget.KEY_UP, Widget.KEY_UP, Widget.KEY_UP, Widget.KEY_UP};
        for (int i = 0; i < keys.length; i++) {
            s.keyPressed(keys[i]);
            seen.append(" " + s.focusIndex + "/" + s.scrollOffset);
        }
        // focused row/first row shown; past the last focusable row the static rest scrolls in
        assertEquals("1/0 3/1 4/2 4/3 4/3 3/3 1/1 1/0 1/0", seen.toString());
    }

    @Test
    public void aTimerRunsItsListenersCallbackAgainUntilItAnswersFalseOrIsCancelled() throws Exception {
        final BlinkingCanvas c = canvas();
        Field active = BlinkingCanvas.class.getDeclaredField("active");
        final Field dot = BlinkingCanvas.class.getDeclaredField("selectedDot");
        active.setAccessible(true);
        dot.setAccessible(true);
        active.setBoolean(c, true); // a screen is up: the dots stop
        Node n = Timers.schedule(new Node(9999), c, 20);
        PlaceSearchTest.await(() -> dot.getInt(c) == 1);
        still(dot, c, 1);
        active.setBoolean(c, false); // loading: the dots go on
        Timers.schedule(n);
        PlaceSearchTest.await(() -> dot.getInt(c) == 3);
        Timers.cancel(n);
        Timers.cancel(null);
        Thread.sleep(60);
        still(dot, c, dot.getInt(c));
    }

    static void still(Field f, Object o, int value) throws Exception {
        for (int i = 0; i < 10; i++, Thread.sleep(10)) assertEquals(value, f.getInt(o));
    }
}

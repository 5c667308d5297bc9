package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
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
        BaseMidlet host = new BaseMidlet() {
            protected void startApp() { }
            protected void initFontsAndCset() { }
            protected void runPolaris() { }
            public GpsReader getGPSReader() { return null; }
            public void setBackLight(byte level) { }
            public SoundPlayer getSoundPlayer() { return null; }
            public RecordStoreManager getStoreManager() { return new RecordStoreManager(); }
            protected void destroyApp(boolean unconditional) {
                destroyed[0] = true;
            }
        };
        new AppController(host, "SonyEr Navigator").back();
        assertTrue(destroyed[0]);
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A system font. Antialiasing, char spacing and colour are the handset renderer's (lcdui has none);
// a positive line spacing adds to the line pitch.
public class TextStyle extends Font2 {
    public final Font font;

    public TextStyle(Font f, int antialias, int charSpace, int lineSpace, int fontColor) {
        font = f;
        height = f.getHeight();
        ascent = f.getBaselinePosition();
        lineHeight = height + (lineSpace > 0 ? lineSpace : 0);
    }

    public int measure(char[] s, int off, int len) {
        return len <= 0 ? 0 : font.charsWidth(s, off, len);
    }

    public void drawChars(char[] s, Graphics g, int off, int len, int x, int y, int anchor) {
        if (len <= 0) return;
        g.setFont(font);
        g.drawChars(s, off, len, x, y, anchor);
    }

    // The emulator has no handset title font: titles and menus use the held system font.
    public static void applyEmulatorWorkaround(FontHolder holder) {
        if (holder != null) Settings.defaultFont = holder;
    }
}

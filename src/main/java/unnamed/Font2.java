/*
 * An abstract font implemented through measure and drawChars; each other method forwards to one of
 * those two.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Font2 {
    public int height;
    public int lineHeight;
    public int ascent;

    public abstract int measure(char[] s, int off, int len);

    public abstract void drawChars(char[] s, Graphics g, int off, int len, int x, int y, int anchor);

    public final int measureChars(char[] s, int off, int len) {
        return measure(s, off, len);
    }

    public final void drawString(char[] s, Graphics g, int off, int len, int x, int y, int anchor) {
        drawChars(s, g, off, len, x, y, anchor);
    }

    public final void drawText(char[] s, Graphics g, int off, int len, int x, int y, int anchor) {
        drawChars(s, g, off, len, x, y, anchor);
    }

    /**
     * s must not be null, since its length sets the count.
     */
    public final void drawText(char[] s, Graphics g, int x, int y, int anchor) {
        drawChars(s, g, 0, s.length, x, y, anchor);
    }
}

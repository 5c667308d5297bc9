/*
 * Holds the icon, text and option bits of one list row and draws it. setText keeps the text
 * together with its processed characters. measure takes the row height from the icon and the
 * default font. paint draws an optional focus box, then the icon centred vertically, then the
 * text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One row of a BaseScreen list.
public class Event {

    // Option bits (setOption / setFlag).
    static final int HIDDEN = 1 << 4, CENTERED = 1 << 8, WRAP = 1 << 15, STATIC = 1 << 16;

    final BaseScreen owner;
    final int id;
    int kind = 1;
    int style;
    int flags;
    Image icon;
    char[] caption;
    String text;
    char[] textChars;

    public Event(BaseScreen owner, int id, Image icon, String text, int style) {
        this.owner = owner;
        this.id = id;
        this.icon = icon;
        this.style = style;
        setText(text);
    }

    /**
     * The keep flag is ignored.
     */
    public void setImage(Image image, boolean keep) {
        icon = image;
    }

    public void setText(char[] chars, int x, int y) {
        setText(chars == null ? null : new String(chars));
    }

    public void setText(String s) {
        text = s;
        textChars = s == null ? null : UiUtil.processChars(s.toCharArray());
    }

    public boolean isType(int kind) {
        return this.kind == kind;
    }

    final boolean hidden() {
        return (flags & HIDDEN) != 0;
    }

    /**
     * Hidden rows and static rows cannot take focus.
     */
    boolean focusable() {
        return (flags & (HIDDEN | STATIC)) == 0;
    }

    static Font2 font() {
        return BlinkingCanvas.instance.defaultFont;
    }

    static Font2 valueFont() {
        // Values use the settings' small font when one is set, else the canvas default.
        return Settings.smallFont != null ? Settings.smallFont : font();
    }

    static void draw(Graphics g, Font2 f, char[] c, int x, int y, int anchor) {
        if (c != null) f.drawChars(c, g, 0, c.length, x, y, anchor);
    }

    int measure(int w) {
        int h = icon == null ? 0 : icon.getHeight();
        // The taller of icon and font plus 6 px, with the width unused; a 20 px icon and a 14 px
        // font give 26.
        return (h > font().height ? h : font().height) + 6;
    }

    void paintFocus(Graphics g, int y, int w, int h) {
        g.setColor(0xD9E8F5);
        g.fillRect(2, y, w - 4, h);
        // Without an owner the outline uses a fixed colour.
        g.setColor(owner == null ? 0x0066CC : owner.focusColor);
        g.drawRect(2, y, w - 5, h - 1);
    }

    void paint(Graphics g, int y, int w, int h, boolean focused) {
        if (focused) paintFocus(g, y, w, h);
        int x = 6;
        if (icon != null) {
            g.drawImage(icon, x, y + (h - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            // Text starts 4 px after the icon, or at x = 6 without one.
            x += icon.getWidth() + 4;
        }
        g.setColor(0);
        draw(g, font(), textChars, x, y + (h - font().height) / 2, Graphics.TOP | Graphics.LEFT);
    }
}

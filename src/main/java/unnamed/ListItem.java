/*
 * The first constructor fixes a rectangle's corners and size. The second builds a row whose values
 * become labels; measure gives its height and paint draws it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A laid-out rectangle; also a list row with icon, main text and two further lines.
public class ListItem extends Event {

    int x, y, right, bottom, width, height, left, top;
    String primary, secondary;
    boolean selected;

    public ListItem(int x0, int y0, int x1, int y1, int id) {
        super(null, id, null, null, 0);
        kind = 4;
        x = left = x0;
        y = top = y0;
        right = x1;
        bottom = y1;
        width = x1 - x0;
        height = y1 - y0;
    }

    public ListItem(int width, Image icon, String text, Object primary, Object secondary, int flags) {
        super(null, 0, icon, text, 0);
        kind = 4;
        this.width = width;
        // A null value stays null, so paint leaves its line blank.
        this.primary = primary == null ? null : Widget.labelOf(primary);
        this.secondary = secondary == null ? null : Widget.labelOf(secondary);
        this.flags = flags;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    int measure(int w) {
        // One main-font line and two value-font lines, each with a 1 px gap, plus 6 px padding; a
        // taller icon wins. Example: fonts 14 and 12 give 15 + 26 + 6 = 47, and a 50 px icon gives
        // 56.
        int h = (font().height + 1) + 2 * (valueFont().height + 1) + 6;
        return icon != null && icon.getHeight() + 6 > h ? icon.getHeight() + 6 : h;
    }

    void paint(Graphics g, int y, int w, int h, boolean focused) {
        if (focused) paintFocus(g, y, w, h);
        int x = 6;
        if (icon != null) {
            g.drawImage(icon, x, y + 3, Graphics.TOP | Graphics.LEFT);
            x += icon.getWidth() + 4;
        }
        g.setColor(0);
        // The text starts 3 px down, half the padding from measure.
        int ty = y + 3;
        draw(g, font(), textChars, x, ty, Graphics.TOP | Graphics.LEFT);
        ty += font().height + 1;
        if (primary != null) draw(g, valueFont(), UiUtil.processChars(primary.toCharArray()), x, ty, Graphics.TOP | Graphics.LEFT);
        // The offset advances even when primary is null, so secondary keeps its own line.
        ty += valueFont().height + 1;
        if (secondary != null) draw(g, valueFont(), UiUtil.processChars(secondary.toCharArray()), x, ty, Graphics.TOP | Graphics.LEFT);
        // A light grey separator on the row's last pixel line, inset 4 px at each side.
        g.setColor(0xE8E9E6);
        g.drawLine(4, y + h - 1, w - 4, y + h - 1);
    }
}

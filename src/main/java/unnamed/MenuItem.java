/*
 * Describes one form row. The setters store caption, text, icon, layout and flag bits, and several
 * ignore their extra position arguments. measure returns the row height, and paint lays out the
 * same parts in the same order: caption, then a button, wrapped lines or a plain value. Wrapped
 * text is laid out once into lines and reused until setText(String) discards it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A form row: caption, value line (or push-button / wrapped text), optional icon.
public class MenuItem extends Event {

    /**
     * The minimum height measure returns for a visible row.
     */
    byte rowHeight;
    int indent, marginTop, extraWidth;
    int align, spaceTop, spaceX, spaceBottom;
    int widthHint;
    /**
     * Cache of the wrapped layout. It is built on first use at the width passed then, and only
     * setText(String) clears it; both other setText overloads call that one.
     */
    private TextBuffer lines;

    public MenuItem(BaseScreen owner, int id) {
        super(owner, id, null, null, 2);
        kind = 2;
    }

    public void setLayout(int align, int top, int x, int bottom) {
        this.align = align;
        spaceTop = top;
        spaceX = x;
        spaceBottom = bottom;
        // Only align 2 sets CENTERED, and no other value clears it.
        if (align == 2) flags |= CENTERED;
    }

    public void setCaption(char[] chars, int x) {
        caption = UiUtil.processChars(chars);
    }

    public void setText(int textId, int x, int y) {
        // A negative id clears the text.
        setText(textId < 0 ? null : StringTable.getString(textId));
    }

    public void setText(String s, int x, int y) {
        setText(s);
    }

    public void setText(String s) {
        super.setText(s);
        lines = null;
    }

    public void setIcon(Image image, boolean keep) {
        icon = image;
    }

    public void setIcon(Image image, int textId, int x) {
        icon = image;
        caption = UiUtil.processChars(StringTable.getChars(textId));
    }

    public void setIconAndLabel(Image image, String label, int x) {
        icon = image;
        caption = label == null ? null : UiUtil.processChars(label.toCharArray());
    }

    /**
     * Sets or clears one flag bit: bit 3 toggles mask 8.
     */
    public void setOption(int bit, boolean on) {
        if (on) flags |= 1 << bit;
        else flags &= ~(1 << bit);
    }

    public void setWidthHint(int w, int h) {
        widthHint = w;
    }

    // A value line with a width and no caption is drawn as a push button.
    final boolean isButton() {
        return widthHint > 0 && caption == null && text != null && kind == 2;
    }

    private TextBuffer wrapped(int w) {
        if (lines == null && text != null) {
            lines = new TextBuffer();
            lines.setText(text);
            // The layout width leaves 12 px plus the indent: w 176 with indent 0 wraps at 164.
            UiUtil.layoutText(lines, valueFont(), 20, w - 12 - indent);
        }
        return lines;
    }

    int measure(int w) {
        if (hidden()) return 0;
        // Height is summed from the parts. With zero margins, a 12 px caption font and a 14 px
        // value font, a button row is 4 + 12 + 14 + 8 = 38.
        int h = marginTop + spaceTop + spaceBottom + 4;
        if (caption != null) h += font().height;
        if (isButton()) h += valueFont().height + 8;
        else if ((flags & WRAP) != 0 && text != null) h += wrapped(w).lineCount * valueFont().height;
        else if (text != null || kind == 3) h += valueFont().height + (kind == 3 ? 6 : 0);
        int ih = icon == null ? 0 : icon.getHeight() + 4;
        // The icon height plus 4, then rowHeight, act as floors on the result.
        if (h < ih) h = ih;
        return h < rowHeight ? rowHeight : h;
    }

    void paint(Graphics g, int y, int w, int h, boolean focused) {
        // Buttons show focus through their frame, not the row highlight.
        if (focused && !isButton()) paintFocus(g, y, w, h);
        int x = 6 + indent + spaceX;
        if (icon != null && !isButton()) {
            g.drawImage(icon, x, y + (h - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            x += icon.getWidth() + 4;
        }
        boolean center = (flags & CENTERED) != 0;
        int anchor = Graphics.TOP | (center ? Graphics.HCENTER : Graphics.LEFT);
        int tx = center ? w / 2 : x;
        int cy = y + marginTop + spaceTop + 2;
        // An icon with only a caption centres the caption vertically in the row.
        if (icon != null && caption != null && text == null) cy = y + (h - font().height) / 2;
        g.setColor(0);
        if (caption != null) {
            draw(g, font(), caption, tx, cy, anchor);
            cy += font().height;
        }
        Font2 vf = valueFont();
        if (isButton()) {
            int bw = widthHint + extraWidth;
            // The button is centred: w 176 and a width of 100 give bx 38.
            int bx = (w - bw) / 2;
            UiUtil.drawFrame(g, bx, cy, bx + bw, cy + vf.height + 5, 4, focused ? 1 : 0);
            if (icon != null) g.drawImage(icon, bx + 3, cy + 3, Graphics.TOP | Graphics.LEFT);
            g.setColor(focused ? owner.focusColor : 0);
            draw(g, vf, textChars, w / 2, cy + 3, Graphics.TOP | Graphics.HCENTER);
        } else if ((flags & WRAP) != 0 && text != null) {
            TextBuffer tb = wrapped(w);
            int r;
            // drawLine's result drives the loop: positive advances a full line, 0 half a line, and
            // negative ends it. At least one call is made.
            do {
                r = tb.drawLine(g, vf, tx, cy, anchor);
                cy += r > 0 ? vf.height : vf.height >> 1;
            } while (r >= 0);
        } else {
            paintValue(g, vf, x, cy, w);
        }
    }

    /**
     * Package-visible and not final, so a subclass can draw the value differently. Here it is
     * plain left-aligned text.
     */
    void paintValue(Graphics g, Font2 f, int x, int y, int w) {
        draw(g, f, textChars, x, y, Graphics.TOP | Graphics.LEFT);
    }
}

/*
 * An editable menu row. setText keeps the value alongside the displayed text. paintValue draws a
 * boxed field, with the border in the focus colour and a caret after the text while the owner's
 * TextInput is active on this row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// An editable text row; typed through the TextInput.
public class OptionList extends MenuItem {

    short position;
    String value;
    int maxLength = 40;
    // 11 = digits only; otherwise letters in the chosen charset.
    int inputType;

    public OptionList(BaseScreen owner, int id, int position) {
        super(owner, id);
        kind = 3;
        this.position = (short) position;
    }

    public void setText(String s) {
        super.setText(s);
        value = s;
    }

    public void setValue(String s) {
        setText(s);
    }

    final boolean editing() {
        TextInput in = owner.textInput;
        return in != null && in.active && in.target == this;
    }

    void paintValue(Graphics g, Font2 f, int x, int y, int w) {
        // Box width is widthHint plus extraWidth when a hint is set; otherwise it reaches to 6 px
        // before w. For example, x 10 and w 100 give 84.
        int bw = widthHint > 0 ? widthHint + extraWidth : w - x - 6;
        g.setColor(editing() ? owner.focusColor : 0x8F9697);
        g.drawRect(x, y, bw, f.height + 3);
        g.setColor(0);
        // The clip is saved and restored afterwards, so text longer than the box is cut at the
        // border without narrowing later painting.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(x + 1, y + 1, bw - 1, f.height + 2);
        draw(g, f, textChars, x + 3, y + 2, Graphics.TOP | Graphics.LEFT);
        if (editing()) {
            // The caret sits after the full measured text. Null text puts it at the left padding.
            int cx = x + 3 + (textChars == null ? 0 : f.measure(textChars, 0, textChars.length));
            g.drawLine(cx, y + 2, cx, y + f.height + 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}

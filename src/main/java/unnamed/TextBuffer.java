/*
 * Splits into the source text and a working copy: reset copies text into shown, and
 * TextLayout.layout records each line's range in starts and ends and may reorder shown in place.
 * Drawing walks the lines with the cursor cur. When the end is reached it returns -1 and rewinds,
 * so the next call starts again from the first line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A text and its laid-out lines (TextLayout.layout), drawn line by line with a cursor that rewinds at the end.
public class TextBuffer {
    char[] text;
    char[] shown;
    /**
     * Per-line ranges into shown, start inclusive and end exclusive.
     */
    int[] starts, ends;
    public int lineCount;
    private int cur;

    public TextBuffer() {
        this(null, 4);
    }

    public TextBuffer(char[] text, int lines) {
        this.text = text;
        // At least one slot, so the doubling in addLine always grows the arrays.
        starts = new int[lines > 0 ? lines : 1];
        ends = new int[starts.length];
    }

    public final void setText(String s) {
        setText(s == null ? null : s.toCharArray(), false);
    }

    public final void setText(char[] c) {
        setText(c, false);
    }

    // copy: keep a private copy, for arrays the caller reuses
    public final void setText(char[] c, boolean copy) {
        if (copy && c != null) {
            text = new char[c.length];
            System.arraycopy(c, 0, text, 0, c.length);
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '\u001a') text[i] = ' '; // the handset fonts' narrow space
            }
        } else {
            // The caller's array is shared, so its later changes appear at the next reset.
            text = c;
        }
        lineCount = 0;
        cur = 0;
    }

    final void reset() {
        lineCount = 0;
        cur = 0;
        if (text != null) {
            // shown is reallocated only when the length changes, and is refilled from text on
            // every layout.
            if (shown == null || shown.length != text.length) shown = new char[text.length];
            System.arraycopy(text, 0, shown, 0, text.length);
        }
    }

    final void addLine(int start, int end) {
        if (lineCount == starts.length) {
            // Capacity doubles when full, for example from 4 to 8.
            int[] s = new int[lineCount * 2], e = new int[lineCount * 2];
            System.arraycopy(starts, 0, s, 0, lineCount);
            System.arraycopy(ends, 0, e, 0, lineCount);
            starts = s;
            ends = e;
        }
        starts[lineCount] = start;
        ends[lineCount++] = end;
    }

    public final boolean hasText() {
        return lineCount > 0;
    }

    public final boolean hasMore() {
        return cur < lineCount;
    }

    // >0 chars of the line drawn, 0 an empty line, <0 no more lines (the cursor rewinds)
    public final int drawLine(Graphics g, Font2 f, int x, int y, int anchor) {
        int n = skipLine();
        if (n > 0) f.drawChars(shown, g, starts[cur - 1], n, x, y, anchor);
        return n;
    }

    public final int skipLine() {
        if (cur >= lineCount) {
            cur = 0;
            return -1;
        }
        cur++;
        return ends[cur - 1] - starts[cur - 1];
    }

    public final boolean nextLine() {
        if (cur < lineCount) return true;
        cur = 0;
        return false;
    }

    public final void draw(Graphics g, Font2 f, int x, int y, int anchor) {
        // Draws every line in turn, one font height apart; the final -1 from drawLine leaves the
        // cursor rewound.
        for (cur = 0; drawLine(g, f, x, y, anchor) >= 0; y += f.height);
    }

    // the shown lines as one array, with '\n' between them when newLines
    public final char[] toChars(boolean newLines) {
        int n = 0;
        for (int i = 0; i < lineCount; i++) n += ends[i] - starts[i];
        // With two lines "ab" and "cd" and newLines set, the result is the 5 chars "ab\ncd".
        char[] out = new char[lineCount > 0 && newLines ? n + lineCount - 1 : n];
        for (int i = 0, p = 0; i < lineCount; i++) {
            if (i > 0 && newLines) out[p++] = '\n';
            System.arraycopy(shown, starts[i], out, p, ends[i] - starts[i]);
            p += ends[i] - starts[i];
        }
        return out;
    }
}

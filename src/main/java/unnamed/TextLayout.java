package unnamed;

// Line breaking, UTF decoding and the bidi transform (right-to-left runs reordered for a left-to-right screen).
public final class TextLayout {
    private static boolean reverseText;

    // Only the reordering switch matters here; the languages and direction are UiUtil's and Settings'.
    public static void apply(Language first, Language second, boolean reversed, boolean reverse, boolean keepLayout) {
        reverseText = reverse;
    }

    // Splits tb's text into at most maxLines lines of at most maxWidth pixels: hard breaks at lineBreaks,
    // wraps after spaces and separators, else inside a word.
    public static int layout(TextBuffer tb, Font2 f, char[] separators, char[] lineBreaks, int maxLines, int maxWidth) {
        char[] t = tb.text;
        int len = t == null ? 0 : t.length, n = 0, pos = 0;
        tb.reset();
        while (pos < len && n < maxLines) {
            int end = pos;
            while (end < len && !contains(lineBreaks, t[end])) end++;
            int stop = end, next = end + 1;
            if (f.measure(t, pos, end - pos) > maxWidth) {
                int fit = pos + 1, wrap = -1;
                while (fit < end && f.measure(t, pos, fit + 1 - pos) <= maxWidth) fit++;
                for (int i = fit; i > pos && wrap < 0; i--) {
                    if (t[i] == ' ') wrap = i;
                    else if (contains(separators, t[i - 1])) wrap = i;
                }
                stop = wrap > 0 ? wrap : fit;
                next = stop;
                while (next < end && t[next] == ' ') next++;
                while (stop > pos && t[stop - 1] == ' ') stop--;
            }
            tb.addLine(pos, stop);
            n++;
            pos = next;
        }
        if (reverseText) {
            for (int i = 0; i < n; i++) transform(tb.shown, tb.starts[i], tb.ends[i] - tb.starts[i]);
        }
        return n;
    }

    private static boolean contains(char[] set, char c) {
        for (int i = 0; i < set.length; i++) if (set[i] == c) return true;
        return false;
    }

    // Decodes one string: a u2 byte count then modified UTF-8 (lengthPrefixed) or UTF-8 up to a 0 byte.
    // The result has extra free chars at its end; null if the bytes are malformed.
    public static char[] decodeUtf(byte[] b, int pos, int extra, boolean lengthPrefixed) {
        int end;
        if (lengthPrefixed) {
            if (pos + 2 > b.length) return null;
            end = pos + 2 + ((b[pos] & 0xff) << 8 | b[pos + 1] & 0xff);
            pos += 2;
        } else {
            for (end = pos; end < b.length && b[end] != 0; end++);
        }
        if (end > b.length) return null;
        char[] tmp = new char[end - pos];
        int n = 0;
        while (pos < end) {
            int c = b[pos++] & 0xff;
            if (c >= 0xe0) {
                if (c >= 0xf0 || pos + 2 > end) return null;
                c = (c & 0x0f) << 12 | (b[pos++] & 0x3f) << 6 | b[pos++] & 0x3f;
            } else if (c >= 0xc0) {
                if (pos >= end) return null;
                c = (c & 0x1f) << 6 | b[pos++] & 0x3f;
            } else if (c >= 0x80) {
                return null;
            }
            tmp[n++] = (char) c;
        }
        char[] out = new char[n + extra];
        System.arraycopy(tmp, 0, out, 0, n);
        return out;
    }

    // Logical to visual order on a left-to-right line: each right-to-left run (with the digits and the spaces
    // inside it) is reversed and its brackets mirrored; numbers inside it keep their order.
    public static void transform(char[] c, int off, int len) {
        int end = off + len, i = off;
        while (i < end) {
            if (!isRtl(c[i])) {
                i++;
                continue;
            }
            int last = i, j = i + 1;
            while (j < end && (isRtl(c[j]) || isDigit(c[j]) || !Character.isUpperCase(c[j]) && !Character.isLowerCase(c[j]) && c[j] < 0x590)) {
                if (isRtl(c[j]) || isDigit(c[j])) last = j;
                j++;
            }
            reverse(c, i, last + 1);
            for (int k = i; k <= last; k++) {
                char m = c[k];
                c[k] = m == '(' ? ')' : m == ')' ? '(' : m == '[' ? ']' : m == ']' ? '[' : m == '<' ? '>' : m == '>' ? '<' : m;
                if (isDigit(m)) {
                    int s = k;
                    while (k + 1 <= last && (isDigit(c[k + 1]) || k + 2 <= last && isDigit(c[k + 2]) && ".,:/-".indexOf(c[k + 1]) >= 0)) k++;
                    reverse(c, s, k + 1);
                }
            }
            i = last + 1;
        }
    }

    private static void reverse(char[] c, int from, int to) {
        for (to--; from < to; from++, to--) {
            char t = c[from];
            c[from] = c[to];
            c[to] = t;
        }
    }

    private static boolean isRtl(char c) {
        return c >= 0x590 && c <= 0x8ff || c >= 0xfb1d && c <= 0xfdff || c >= 0xfe70 && c <= 0xfefc;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}

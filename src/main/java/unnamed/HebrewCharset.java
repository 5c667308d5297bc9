package unnamed;

// Hebrew: right to left; input takes digits, punctuation and the Hebrew letters; final forms match their plain letters.
public class HebrewCharset extends Language {
    public HebrewCharset(boolean oneLineInputMethods) {
        super(true);
        code = "he";
        name = "\u05e2\u05d1\u05e8\u05d9\u05ea";
        lowStart = ' ';
        lowEnd = '@';
        highStart = '\u05d0';
        highEnd = '\u05ea';
    }

    public boolean matches(char a, char b) {
        return plain(a) == plain(b) || super.matches(a, b);
    }

    private static char plain(char c) {
        return c == '\u05da' || c == '\u05dd' || c == '\u05df' || c == '\u05e3' || c == '\u05e5' ? (char) (c + 1) : c;
    }
}

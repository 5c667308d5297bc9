package unnamed;

// A text language: its code, name, direction, the char ranges its input accepts and its matching rules.
public class Language {
    public boolean reversed;
    public String code = "enuk";
    public String name = "English";
    public char lowStart = ' ', lowEnd = '~', highStart = '\u00a0', highEnd = '\u017f';

    public Language(boolean reversed) {
        this.reversed = reversed;
    }

    public int convert(int ch, int length, boolean joinLam) {
        return ch;
    }

    public boolean matches(char a, char b) {
        return Character.toLowerCase(a) == Character.toLowerCase(b);
    }
}

/*
 * Edits an OptionList row's text from the keypad. begin loads the row's text, keyPressed routes
 * each key to typing, deletion or ending, and every change is written back to the row and
 * refreshes the owning screen. end stores the final text, reports it to the callback and resumes
 * the screen. The key that ended entry is remembered, so consumeRelease can swallow its release.
 */
package unnamed;

import java.util.Vector;

// Multi-tap text entry into OptionList rows: letters of the first or second charset, or digits.
public class TextInput {

    /**
     * Each string lists a digit key's letters in tap order, ending with the digit itself.
     */
    private static final String[] LATIN = {" 0", ".,?!'-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private static final String[] HEBREW = {" 0", ".,?!'-1", "\u05d3\u05d4\u05d52", "\u05d0\u05d1\u05d23",
            "\u05de\u05dd\u05e0\u05df4", "\u05d9\u05db\u05da\u05dc5", "\u05d6\u05d7\u05d86", "\u05e8\u05e9\u05ea7",
            "\u05e6\u05e5\u05e78", "\u05e1\u05e2\u05e4\u05e39"};
    private static final String SYMBOLS = "*+@/()&";
    private static final int KEY_LEFT = 0x20000, KEY_RIGHT = 0x40000;

    boolean active, pasteEnabled;
    int inputMode = 13;
    OptionList target;
    BaseScreen owner;
    private Callback listener;
    private final BlinkingCanvas canvas;
    private Language first, second;
    private Button firstMode, secondMode;
    private int charset = 1;
    private boolean digits;
    private StringBuffer text = new StringBuffer();
    private int lastKey, tap, endKey;
    private long lastTime;

    public TextInput(BlinkingCanvas canvas) {
        this.canvas = canvas;
    }

    public void setup(Language first, Language second, Font2 font) {
        this.first = first;
        this.second = second;
        // Starts in the second charset when one is given.
        charset = second != null ? 2 : 1;
        firstMode = first == null ? null : new Button(first.name, 2, -3);
        secondMode = second == null ? null : new Button(second.name, 2, -4);
    }

    static boolean isTextKey(int k) {
        return k >= '0' && k <= '9' || k == '*' || k == '#';
    }

    private String[] keys() {
        Language l = charset == 1 ? first : second;
        // The Hebrew table is used when the active language's code starts with "he".
        return l != null && l.code != null && l.code.startsWith("he") ? HEBREW : LATIN;
    }

    void begin(OptionList row, BaseScreen screen, Callback callback) {
        target = row;
        owner = screen;
        listener = callback;
        text = new StringBuffer(row.text == null ? "" : row.text);
        // Rows of input type 11 start in digit mode.
        digits = row.inputType == 11;
        lastKey = 0;
        active = true;
        changed();
    }

    void end() {
        active = false;
        OptionList row = target;
        target = null;
        if (row != null) {
            row.setText(text.toString());
            if (listener != null) listener.onText(row.text);
        }
        if (owner != null) owner.resume();
    }

    // True when the key was used by the text entry.
    boolean keyPressed(int k) {
        if (isTextKey(k)) {
            type(k);
            return true;
        }
        // LEFT deletes too (keypads without a Clear key); RIGHT ends the pending multi-tap letter.
        if (k == KEY_RIGHT) {
            lastKey = 0;
            return true;
        }
        if (k == Widget.KEY_CLEAR || k == KEY_LEFT) {
            if (text.length() == 0) {
                endKey = k;
                end();
            } else {
                text.setLength(text.length() - 1);
                lastKey = 0;
                changed();
            }
            return true;
        }
        if (k == Widget.KEY_FIRE || k == Widget.KEY_BACK) {
            endKey = k;
            end();
            return true;
        }
        // Any other key closes the entry and is left for the caller to handle.
        end();
        return false;
    }

    boolean consumeRelease(int k) {
        // Swallows only the release of the key that ended entry, once.
        if (endKey == 0 || k != endKey) return false;
        endKey = 0;
        return true;
    }

    private void type(int k) {
        long now = System.currentTimeMillis();
        // '#' cycles the modes: first charset, then the second if any, then digits, then back to
        // the first charset.
        if (k == '#') {
            if (digits) {
                digits = false;
                charset = 1;
            } else if (charset == 1 && second != null) {
                charset = 2;
            } else {
                digits = true;
            }
            lastKey = 0;
            changed();
            return;
        }
        // '*' still gives symbols in digit mode.
        if (digits && k != '*') {
            append((char) k);
        } else {
            String chars = k == '*' ? SYMBOLS : keys()[k - '0'];
            // The same key again within 1000 ms replaces the last char with the key's next one and
            // wraps: '2' tapped quickly gives a, b, c, '2', then a again.
            if (k == lastKey && now - lastTime < 1000 && text.length() > 0) {
                tap = (tap + 1) % chars.length();
                text.setCharAt(text.length() - 1, chars.charAt(tap));
            } else {
                tap = 0;
                if (!append(chars.charAt(0))) k = 0; // full: no letter to cycle
            }
        }
        lastKey = k;
        lastTime = now;
        changed();
    }

    private boolean append(char c) {
        // Refuses chars beyond the row's maxLength.
        if (target != null && text.length() >= target.maxLength) return false;
        text.append(c);
        return true;
    }

    private void changed() {
        if (target != null) target.setText(text.toString());
        if (owner != null) {
            if (owner.updateCommands()) owner.rebuildCommands();
            owner.updateView();
        }
    }

    String getStatusText() {
        if (digits) return "123";
        // Shows the first three letters of key 2 in the active table, for example "abc".
        return keys()[2].substring(0, 3);
    }

    public void insert(String s) {
        if (s == null || !active) return;
        // Pasted chars beyond maxLength are dropped.
        for (int i = 0; i < s.length(); i++) append(s.charAt(i));
        lastKey = 0;
        changed();
    }

    public void setMode(int mode) {
        digits = false;
        // Any mode other than 1 selects the second charset, and falls back to the first when none
        // is set.
        charset = mode == 1 || second == null ? 1 : 2;
        lastKey = 0;
        changed();
    }

    // The input-mode commands offered in the options menu while typing.
    void addModeCommands(Vector menu) {
        // Offers only a switch to a mode that is not in use at the moment.
        if (firstMode != null && (digits || charset != 1)) menu.addElement(firstMode);
        if (secondMode != null && (digits || charset != 2)) menu.addElement(secondMode);
    }
}

/*
 * A soft-key button whose label comes from a string table id or from literal text. The
 * constructors default placement to 1 and command to 0. chars caches the drawn label until
 * setLabel replaces it.
 */
package unnamed;

public class Button {

    short textId = -1;
    String label;
    int placement;
    short command;
    int flags;
    char[] wrappedText;
    boolean enabled = true;
    private char[] display;

    public Button(short textId) {
        // Delegates with placement 1 and command 0.
        this(textId, 1, 0);
    }

    public Button(short textId, int placement) {
        this(textId, placement, 0);
    }

    public Button(short textId, int placement, int command) {
        this.textId = textId;
        this.placement = placement;
        // The command is cast to short, so values outside the short range wrap.
        this.command = (short) command;
    }

    public Button(String label, int placement) {
        this(label, placement, 0);
    }

    public Button(String label, int placement, int command) {
        this.label = label;
        this.placement = placement;
        this.command = (short) command;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
        // Clearing textId lets the literal label win, and dropping the cache makes chars rebuild
        // it.
        this.textId = -1;
        display = null;
    }

    final String getLabel() {
        if (label != null) return label;
        // A negative id with no literal label yields an empty string.
        return textId >= 0 ? StringTable.getString(textId) : "";
    }

    // Label as drawn: bidi-processed once.
    final char[] chars() {
        if (display == null) display = UiUtil.processChars(getLabel().toCharArray());
        return display;
    }
}

package unnamed;

import javax.microedition.lcdui.Font;

// A plain system font, without the handset's spacing.
public class FontHolder extends TextStyle {
    public FontHolder(int face, int style, int size) {
        super(Font.getFont(face, style, size), 0, 0, 0, 0);
    }
}

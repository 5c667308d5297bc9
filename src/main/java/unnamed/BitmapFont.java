/*
 * Draws text from a glyph atlas image whose glyphs are stacked vertically, one row per glyph. A
 * companion ".dat" file gives the spacing settings and each glyph's character and width. The
 * constructor loads both and fills two tables indexed by charMap, which folds Latin-1, Hebrew,
 * Arabic and Arabic presentation forms into 672 slots. charWidth and stringWidth measure text from
 * those tables. drawString aligns the text by its anchor flags, clips to the string box and draws
 * each glyph by shifting the atlas so that glyph's row falls inside the clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image bitmapImage;
    private int[] glyphIndexMap;
    private short[] glyphWidths;
    private int totalGlyphs;
    private int letterSpacing;
    private int spaceWidth;
    private int tabWidth;
    private int extraLeading;
    private int lineHeight;

    public BitmapFont(String atlasPath) {
        try {
            bitmapImage = Image.createImage(atlasPath);
            // The index file sits next to the atlas with the last three characters of the path
            // replaced, so "/f/a.png" is read as "/f/a.dat".
            String idxPath = atlasPath.substring(0, atlasPath.length() - 3) + "dat";
            DataInputStream dataStream = new DataInputStream(atlasPath.getClass().getResourceAsStream(idxPath));
            // The header is five ints in this order, followed by totalGlyphs pairs of a char and a
            // short width.
            totalGlyphs = dataStream.readInt();
            letterSpacing = dataStream.readInt();
            spaceWidth = dataStream.readInt();
            tabWidth = dataStream.readInt();
            extraLeading = dataStream.readInt();
            // Every glyph row has the same height: an atlas 240 pixels high holding 20 glyphs
            // gives rows of 12. A count of zero ends in an ArithmeticException, which is rethrown
            // below.
            lineHeight = bitmapImage.getHeight() / totalGlyphs;
            // 672 covers every slot charMap can return, 0 through 671.
            glyphIndexMap = new int[672];
            glyphWidths = new short[672];

            int i;
            for (i = 0; i < 672; ++i) {
                glyphIndexMap[i] = -1;
            }

            for (i = 0; i < totalGlyphs; ++i) {
                char glyphChar = dataStream.readChar();
                short glyphWidth = dataStream.readShort();
                int mappedIndex;
                if ((mappedIndex = charMap(glyphChar)) != -1) {
                    // The row number i advances for every entry, even when the character has no
                    // slot, so atlas rows stay aligned with file order. A repeated character keeps
                    // its last row.
                    glyphIndexMap[mappedIndex] = i;
                    glyphWidths[mappedIndex] = glyphWidth;
                }
            }

            dataStream.close();
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the constructor unchecked through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the horizontal advance. 'A' with width 7 and letterSpacing 1 gives 8, and line
     * breaks give 0. A character with no slot still gets the letter spacing unless it lies in the
     * Arabic ranges.
     */
    public final int charWidth(char ch) {
        int width = 0;
        switch (ch) {
            case '\t':
                width = tabWidth;
                break;
            case '\n':
            case '\r':
                break;
            case ' ':
                width = spaceWidth;
                break;
            default:
                int mappedIndex;
                if ((mappedIndex = charMap(ch)) != -1) {
                    width = glyphWidths[mappedIndex];
                }

                // Arabic glyphs are joined, so they get no letter spacing
                boolean isArabic = ch >= '\ufe80' && ch <= '\ufef6' || ch >= '\u061f' && ch <= '\u072c';
                if (!isArabic) {
                    width += letterSpacing;
                }
        }

        return width;
    }

    // Maps a character to its slot in the glyph tables: Latin-1, Hebrew, Arabic and Arabic presentation forms
    private static int charMap(char ch) {
        if (ch < 256) {
            return ch;
        } else if (ch >= 1488 && ch <= 1514) {
            return ch - 1488 + 256;
        } else if (ch >= 1567 && ch <= 1836) {
            return ch - 1567 + 283;
        } else {
            return ch >= '\ufe80' && ch <= '\ufef6' ? ch - '\ufe80' + 553 : -1;
        }
    }

    /**
     * Sums charWidth over chars[offset] up to, but not including, chars[offset + length].
     */
    public final int stringWidth(char[] chars, int offset, int length) {
        int total = 0;

        for (int i = offset + length; offset < i; ++offset) {
            total += charWidth(chars[offset]);
        }

        return total;
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final int getTotalHeight() {
        return lineHeight + extraLeading;
    }

    public final void drawString(char[] chars, Graphics g, int offset, int length, int x, int y, int flags) {
        int halignX;
        // Picks one horizontal anchor bit by priority: LEFT (4), then RIGHT (8), then HCENTER (1),
        // as in MIDP Graphics. With none set, the text starts at x. A centred string 41 wide at x
        // 100 starts at 80.
        switch ((flags & 4) != 0 ? 4 : ((flags & 8) != 0 ? 8 : ((flags & 1) != 0 ? 1 : -1))) {
            case 1:
                halignX = x - stringWidth(chars, offset, length) / 2;
                break;
            case 4:
                halignX = x;
                break;
            case 8:
                halignX = x - stringWidth(chars, offset, length);
                break;
            default:
                halignX = x;
        }

        int drawX = halignX;
        int valignY;
        // TOP (16) keeps y, while BOTTOM (32) and BASELINE (64) both lift the text by one full
        // line height.
        switch ((flags & 16) != 0 ? 16 : ((flags & 32) != 0 ? 32 : ((flags & 64) != 0 ? 64 : -1))) {
            case 16:
                valignY = y;
                break;
            case 32:
                valignY = y - lineHeight;
                break;
            case 64:
                valignY = y - lineHeight;
                break;
            default:
                valignY = y;
        }

        int drawY = valignY;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, which is saved above and restored at the end
        // so callers keep their own clip.
        g.clipRect(drawX, drawY, stringWidth(chars, offset, length), lineHeight);
        int rowIndex = 0;
        int end = offset + length;

        for (int i = offset; i < end; ++i) {
            if (chars[i] == ' ') {
                // Spaces only advance the pen; tabs and all other characters go through the glyph
                // lookup and charWidth.
                drawX += spaceWidth;
            } else {
                int mappedIndex;
                rowIndex = (mappedIndex = charMap(chars[i])) != -1 ? glyphIndexMap[mappedIndex] : -1;
                if (rowIndex != -1) {
                    // Glyphs are stacked vertically in the atlas; shift it so the wanted row lands in the clip
                    g.drawImage(bitmapImage, drawX, drawY - rowIndex * lineHeight, 20);
                }
                drawX += charWidth(chars[i]);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Rethrows any Throwable through an unchecked generic cast, so callers need no throws clause;
     * the return type only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thr) throws T {
        throw (T) thr;
    }
}

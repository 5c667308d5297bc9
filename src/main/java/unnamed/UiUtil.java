package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** General UI-utility functions. */
public final class UiUtil
{
    private static final int[] levels = { 0xC9, 0xB5, 0xBF, 0xB1 };
    
    // For text layout and formatting.
    private static final char[] separators = { ',', ':', ';', '/', '\\' };
    private static final char[] lineBreaks = { '\n', '\r' };

    // Result strings when formatting fails.
    public static final char[] dashes = { '-', '-' };
    public static final char[] dashWithColon = { '-', '-', ':', '-', '-' };
    
    // Scratch buffer for formatting operations.
    private static StringBuffer buffer = new StringBuffer();
    private static TextBuffer sharedText = new TextBuffer();
    
    private static boolean keepLayout = true;
    
    private static boolean reverseText = false;
    private static Language firstLanguage;
    private static Language secondLanguage;

    private static final int yardsPerTenthMile = 176;
    private static final int yardsPerMile = 1760;
    private static final int hundredMilesInYards = 176000;
    // Meters to yards: value * 10000 / tenthMmPerYard
    private static final int tenthMmPerYard = 9144;

    /**
     * Sets up Language entries to use on texts.
     */
    public static final void configure(Language firstLang, Language secondLang,
            boolean check, boolean reflow)
    {
        keepLayout = reflow;
        secondLanguage = secondLang;
        firstLanguage = firstLang;
        
        String firstPrefix = null;
        String secondPrefix = null;
        if (check && (!firstLang.reversed || (secondLang != null && !secondLang.reversed))) {
            reverseText = true;
        } else {
            reverseText = false;
        }
        
        Settings.reversed = firstLang.reversed;
        Settings.mirror = reverseText;
        Settings.rightToLeft = Settings.compactLayout = Settings.wideLayout = reverseText;
        
        // Compare the two-letter prefixes of the language codes
        if (secondLanguage != null && firstLanguage != null) {
            if (firstLanguage.code.length() >= 2 && secondLanguage.code.length() >= 2) {
                firstPrefix = firstLanguage.code.substring(0, 2);
                secondPrefix = secondLanguage.code.substring(0, 2);
            }
        }
        
        if (firstLang != null && secondLang != null) {
           Settings.sameLang = firstPrefix != null && firstPrefix.equals(secondPrefix);
        } else {
           Settings.sameLang = false;
        }

        TextLayout.apply(firstLang, secondLang, Settings.reversed, reverseText, keepLayout);
    }
    
    /**
     * Picks the displayable name of the language from the named slot, as indicated by a boolean;
     * first is true, second is false. If the second slot contains no language, null is returned.
     * @param first if true, use the first language instead of the second
     * @return a language name, or null if not set
     */
    public static final String pickName(boolean first)
    {
        String result = null;
        if (first) {
            result = firstLanguage.name;
        }
        else if (secondLanguage != null) {
            result = secondLanguage.name;
        }
        return result;
    }
    
    /**
     * Converts a character value with the first language. If the converted character lies outside
     * both character ranges of that language, 0 is returned.
     * @param value Unicode value of the character to convert
     * @param index not used
     * @param length passed on to the conversion
     * @param joinLam not used
     * @return the converted value, or 0
     */
    public static final int filterCode(int value, int index, int length, boolean joinLam)
    {
        value = firstLanguage.convert(value, length, false);
        char cc = (char) value;
        if ((cc < firstLanguage.lowStart || cc > firstLanguage.lowEnd)
                && (cc < firstLanguage.highStart || cc > firstLanguage.highEnd)) 
        {
            value = 0;
        }
        return value;
    }
    
    /**
     * True if the first language treats the two characters as equivalent.
     * 
     * @param c	the current character to test
     * @param target	the character to test against
     * @return	true if the language considers these chars the same
     */
    public static final boolean matchChars(char c, char target)
    {
    	return firstLanguage.matches(c, target);
    }

    /**
     * Blends two colors to produce an intermediate one. The blendFactor is defined as a value from 0 to 255
     * both ends included, where 0 means that only the "under" color is used, and 255 means only the "over" color
     * is used in the blending.
     * @param blendFactor the contribution of the blending factor to each color
     * @param overColor the top color when compositing
     * @param underColor the bottom color when compositing
     * @return RGB24 value indicating the composite color
     */
    public static final int blendColor(int blendFactor, int overColor, int underColor)
    {
        int or = overColor >> 16 & 0xff;
        int og = overColor >> 8 & 0xff;
        int ob = overColor & 0xff;
        int ur = underColor >> 16 & 0xff;
        int ug = underColor >> 8 & 0xff;
        int ub = underColor & 0xff;

        int r = or * blendFactor;
        int g = og * blendFactor;
        int b = ob * blendFactor;
        int fr = 255 - blendFactor;
        r += ur * fr;
        g += ug * fr;
        b += ub * fr;
        
        return ((r >> 8) << 16) | ((g >> 8) << 8) | (b >> 8);
    }
    
    /**
     * Creates a single-colored, solid rectangle image with the given transparency values. The image color is specified in RGB24
     * while the transparency value is separately given.
     * @param width the width of the resulting rectangle
     * @param height the height of the resulting rectangle
     * @param rgbValue the RGB24 color of the rectangle
     * @param alpha a value from 0 to 255 modeling the alpha channel of the color
     * @return the image object
     */
    public static final Image createSolidImage(int width, int height, int rgbValue, int alpha)
    {
        rgbValue &= 0xffffff;
        rgbValue |= (alpha & 0xff) << 24;
        int[] rgbData = new int[width * height];
        for (int i = 0; i < rgbData.length; ++i) {
            rgbData[i] = rgbValue;
        }
        return Image.createRGBImage(rgbData, width, height, true);
    }

    /**
     * Draws a frame with rounded corners in one of the styles 0 to 4. Other styles draw nothing.
     * For styles 0, 2, 3 and 4 the borderFlags value selects the highlight or border colors.
     * 
     * @param graphics
     * @param x0 left border
     * @param y0 top border
     * @param x1 right border
     * @param y1 bottom border
     * @param style a number from 0 to 4
     * @param borderFlags style parameter depending on the above style
     */
    public static final void drawFrame(Graphics graphics, int x0, int y0, int x1, int y1, int style, int borderFlags)
    {
        // Outer border with no shading.
        int outerColor;
        switch (style) {
            case 0: outerColor = 0x444444; break;
            case 1: outerColor = 0xD9E8F5; break;
            case 2: outerColor = borderFlags > 0 ? 0x66CC : 0xE8E9E6; break;
            case 4: outerColor = borderFlags > 0 ? 0x66CC : 0xE8E9E6; break;
            // No outer border
            default: outerColor = 0xFF000000;
        }
        if (outerColor != 0xFF000000) {
            graphics.setColor(outerColor);
            
            // Vertical lines
            graphics.drawLine(x0, y0 + 2, x0, y1 - 2);
            graphics.drawLine(x1, y0 + 2, x1, y1 - 2);
            
            // Horizontal lines
            graphics.drawLine(x0 + 2, y0, x1 - 2, y0);
            graphics.drawLine(x0 + 2, y1, x1 - 2, y1);
        }
        
        // Corners, highlights and other special features
        switch (style) {
            case 0:
                graphics.drawLine(x0 + 1, y0 + 1, x0 + 1, y0 + 1);
                graphics.drawLine(x1 - 1, y0 + 1, x1 - 1, y0 + 1);
                graphics.drawLine(x0 + 1, y1 - 1, x0 + 1, y1 - 1);
                graphics.drawLine(x1 - 1, y1 - 1, x1 - 1, y1 - 1);
                if (borderFlags > 0) {
                    graphics.setColor(0x8F9697);
                    graphics.drawLine(x0 + 2, y0 + 1, x1 - 2, y0 + 1);
                    graphics.drawLine(x0 + 1, y0 + 2, x1 - 1, y0 + 2);
                    graphics.drawLine(x1 - 1, y0 + 2, x1 - 1, y1 - 1);
                    graphics.drawLine(x1 - 2, y0 + 2, x1 - 2, y1 - 1);
                }
                else if (borderFlags < 0) {
                    graphics.setColor(0x8F9697);
                    graphics.drawLine(x0 + 2, y0 + 1, x1 - 1, y0 + 1);
                    graphics.drawLine(x0 + 2, y1 - 1, x1 - 1, y1 - 1);
                    graphics.drawLine(x0 + 1, y0 + 2, x0 + 1, y1 - 2);
                    graphics.drawLine(x0 + 2, y0 + 2, x0 + 2, y0 + 2);
                    graphics.drawLine(x0 + 2, y1 - 2, x0 + 2, y1 - 2);
                }
                break;
            case 1:
                return;
            case 4:
                graphics.setColor(borderFlags > 0 ? 0x66CC : 0xE8E9E6);
                
                // Lower right elements
                graphics.drawLine(x1, y1 - 2, x1, y1 - 2);
                graphics.drawLine(x1 - 1, y1 - 1, x1 - 1, y1 - 1);
                graphics.drawLine(x1 - 2, y1, x1 - 2, y1);
                
                // Lower left elements
                graphics.drawLine(x0, y1 - 2, x0, y1 - 2);
                graphics.drawLine(x0 + 1, y1 - 1, x0 + 1, y1 - 1);
                graphics.drawLine(x0 + 2, y1, x0 + 2, y1);
                
                // Upper right elements
                graphics.drawLine(x1, y0 + 2, x1, y0 + 2);
                graphics.drawLine(x1 - 1, y0 + 1, x1 - 1, y0 + 1);
                graphics.drawLine(x1 - 2, y0, x1 - 2, y0);
                
                // Upper left elements
                graphics.drawLine(x0, y0 + 2, x0, y0 + 2);
                graphics.drawLine(x0 + 1, y0 + 1, x0 + 1, y0 + 1);
                graphics.drawLine(x0 + 2, y0, x0 + 2, y0);
                
                // Second bottom line
                graphics.drawLine(x0 + 3, y1 + 1, x1 - 3, y1 + 1);

                // Corner bits one pixel lower
                graphics.drawLine(x1, y1 - 1, x1, y1 - 1);
                graphics.drawLine(x1 - 1, y1, x1 - 1, y1);
                graphics.drawLine(x1 - 2, y1 + 1, x1 - 2, y1 + 1);
                graphics.drawLine(x0, y1 - 1, x0, y1 - 1);
                graphics.drawLine(x0 + 1, y1, x0 + 1, y1);
                graphics.drawLine(x0 + 2, y1 + 1, x0 + 2, y1 + 1);
                break;
            case 2:
                graphics.setColor(borderFlags > 0 ? 0x66CC : 0xE8E9E6);
                
                // Bottom line and lower corners
                graphics.drawLine(x0 + 3, y1, x1 - 3, y1);
                graphics.drawLine(x1, y1 - 2, x1, y1 - 2);
                graphics.drawLine(x1 - 1, y1 - 1, x1 - 1, y1 - 1);
                graphics.drawLine(x1 - 2, y1, x1 - 2, y1);
                graphics.drawLine(x0, y1 - 2, x0, y1 - 2);
                graphics.drawLine(x0 + 1, y1 - 1, x0 + 1, y1 - 1);
                graphics.drawLine(x0 + 2, y1, x0 + 2, y1);
                break;
            case 3:
                graphics.setColor(0xDEE6E9);
                graphics.drawRect(x0 + 3, y0 + 3, x1 - x0 - 6, y1 - y0 - 6);
                
                // Light lower and right edges
                graphics.setColor(0xFFFFFF);
                graphics.drawLine(x0 + 3, y1 - 1, x1 - 3, y1 - 1);
                graphics.drawLine(x0 + 3, y1 - 2, x1 - 2, y1 - 2);
                graphics.drawLine(x1 - 1, y0 + 3, x1 - 1, y1 - 3);
                graphics.drawLine(x1 - 2, y0 + 2, x1 - 2, y1 - 2);
                
                // Shaded inner edges
                graphics.setColor(borderFlags > 1 ? 0x8C8F8F : 0xB5BABC);
                graphics.drawLine(x0 + 1, y0 + 2, x0 + 1, y1 - 1);
                graphics.drawLine(x0 + 2, y0 + 2, x0 + 2, y1 - 1);
                graphics.drawLine(x0 + 2, y0 + 1, x1 - 2, y0 + 1);
                graphics.drawLine(x0 + 2, y0 + 2, x1 - 1, y0 + 2);
                graphics.drawLine(x0 + 2, y1, x1 - 3, y1);
                graphics.drawLine(x1 - 2, y1 - 1, x1 - 2, y1 - 1);
                graphics.drawLine(x1 - 1, y1 - 2, x1 - 1, y1 - 2);
                
                // Outer left and top edges
                graphics.setColor(0x8C8F8F);
                graphics.drawLine(x0, y0 + 2, x0, y1 - 2);
                graphics.drawLine(x0 + 2, y0, x1 - 3, y0);
                graphics.drawLine(x1 - 2, y0 + 1, x1 - 2, y0 + 1);
                graphics.drawLine(x1 - 1, y0 + 2, x1 - 1, y0 + 2);
                graphics.drawLine(x0 + 1, y0 + 1, x0 + 1, y0 + 1);
                break;

        }
    }
    
    /**
     * Draws a filled triangular arrow marker with its tip at the given point. The marker is 13 pixels wide
     * and 7 pixels long. Orientations below 3 draw it vertically, 3 and above horizontally; even orientations
     * extend it towards increasing coordinates, odd ones towards decreasing coordinates.
     *
     * @param graphics
     * @param x x-coordinate of the tip of the arrow
     * @param y y-coordinate of the tip of the arrow
     * @param size Size parameter (unused)
     * @param orientation Direction code of the arrow
     */
    public static final void drawArrow(Graphics graphics, int x, int y, int size, int orientation)
    {
        int sign = ((orientation & 1) == 0) ? 1 : -1;
        int i = 6;
        // Vertical lines, stepping horizontally
        if (orientation >= 3) {
            while (i >= 0) {
                graphics.drawLine(x, y - i, x, y + i);
                --i;
                x += sign;
            }
        }
        // Horizontal lines, stepping vertically
        else {
            while (i >= 0) {
                graphics.drawLine(x - i, y, x + i, y);
                --i;
                y += sign;
            }
        }
    }
    
    /**
     * Draws the outline of the arrow marker drawn by drawArrow, with a bar behind the tip.<br />
     * Orientations below 3 draw it vertically, 3 and above horizontally; even orientations extend it
     * towards increasing coordinates, odd ones towards decreasing coordinates.
     *
     * @param graphics
     * @param x x-coordinate of the reference point
     * @param y y-coordinate of the reference point
     * @param size Size parameter (unused)
     * @param orientation Direction code of the marker
     */
    public static final void drawBarMarker(Graphics graphics, int x, int y, int size, int orientation)
    {
        int sign = ((orientation & 1) == 0) ? 1 : -1;
        int i = 6;
        // Vertical bar, stepping horizontally
        if (orientation >= 3) {
            graphics.drawLine(x - sign, y - 6 - 1, x - sign, y + 6 + 1);
            while (i >= 0) {
                graphics.drawLine(x, y - i - 1, x, y - i - 1);
                graphics.drawLine(x, y + i + 1, x, y + i + 1);
                --i;
                x += sign;
            }
        }
        // Horizontal bar, stepping vertically
        else {
            graphics.drawLine(x - 6 - 1, y - sign, x + 6 + 1, y - sign);
            while (i >= 0) {
                graphics.drawLine(x - i - 1, y, x - i - 1, y);
                graphics.drawLine(x + i + 1, y, x + i + 1, y);
                --i;
                y += sign;
            }
        }
    }
    
    /**
     * Returns a TextBuffer object containing data from a resource string. This string is scanned for line break
     * and separator characters in order to set up separator spans.
     *
     * @param resourceId String resource ID
     * @param maxLines Maximum number of lines
     * @param maxWidth Maximum width of a line
     * @return a TextBuffer with layout information set up
     */
    public static final TextBuffer createTextFromResource(int resourceId, Font2 font, int maxLines, int maxWidth)
    {
        char[] chars = StringTable.getChars(resourceId);
        TextBuffer tb = new TextBuffer(chars, maxLines);
        TextLayout.layout(tb, font, separators, lineBreaks, maxLines, maxWidth);
        return tb;
    }
    
    /**
     * Returns a text object from plain Java String data.
     *
     * @param text Text to load
     * @param maxLines Maximum number of lines
     * @param maxWidth Maximum width of a line
     * @return a TextBuffer with layout information set up
     */
    public static final TextBuffer createText(String text, Font2 font, int maxLines, int maxWidth)
    {
        char[] chars = text.toCharArray();
        TextBuffer tb = new TextBuffer(chars, maxLines);
        TextLayout.layout(tb, font, separators, lineBreaks, maxLines, maxWidth);
        return tb;
    }
    
    /**
     * Lays out a text object within the specified constraints.
     *
     * @param maxLines Maximum number of lines; at least 1
     * @param maxWidth Maximum width of a line
     * @return the number of lines after layout
     */
    public static final int layoutText(TextBuffer tb, Font2 font, int maxLines, int maxWidth)
    {
        if (maxLines <= 0) {
            maxLines = 1;
        }
        TextLayout.layout(tb, font, separators, lineBreaks, maxLines, maxWidth);
        return tb.lineCount;
    }
    
    /**
     * Lays out string resource 168 in the shared text buffer and returns it as a character array.
     * 
     * @param resourceId not used
     * @param font the font used for layout
     * @param maxWidth the layout width limit
     * @return the laid out characters
     */
    public final static char[] buildResourceText(int resourceId, Font2 font, int maxWidth)
    {
        char[] chars = StringTable.getChars(168);
        sharedText.setText(chars, false);
        TextLayout.layout(sharedText, font, separators, lineBreaks, 1, maxWidth);
        return sharedText.toChars(true);
    }

    /**
     * Converts a String into a multiline-capable character array. 
     * 
     * @param text the text to lay out
     * @param font the font used for layout
     * @param maxWidth the layout width limit
     * @return the laid out characters
     */
    public final static char[] buildText(String text, Font2 font, int maxWidth)
    {
        sharedText.setText(text);
        TextLayout.layout(sharedText, font, separators, lineBreaks, 1, maxWidth);
        return sharedText.toChars(true);
    }
    
    public final static char[] loadTextResource(int resourceId)
    {
        char[] content = StringTable.getChars(resourceId);
        if (content != null && content.length >= 2 && reverseText) {
            TextLayout.transform(content, 0, content.length);
        }
        return content;
    }
    
    public final static char[] processChars(char[] text)
    {
        if (text != null && text.length >= 2 && reverseText) {
            TextLayout.transform(text, 0, text.length);
        }
        return text;
    }
    
    public static final String processString(String text)
    {
        if (text != null && text.length() >= 2 && reverseText) {
            char[] content = text.toCharArray();
            TextLayout.transform(content, 0, text.length());
            text = new String(content);
        }
        return text;
    }
    
    public static char[] formatNumber(boolean metric, int value, byte unitStyle, char separator, boolean allowSign)
    {
        if (metric) {
            return formatNumberMetric(value, unitStyle, separator, allowSign);
        }
        else {
            return formatNumberImperial(value, unitStyle, separator, allowSign);
        }
    }
    
    private static char[] formatNumberMetric(int value, byte unitStyle, char separator, boolean allowSign)
    {
        // Create the string content.
        buffer.setLength(0);
        
        // Negative values only when allowed
        if (value < 0) {
            if (allowSign) {
                buffer.append('-');
                value = -value;
            } else {
                return dashes;
            }
        }
        if (value >= 100000) {
            buffer.append(value / 1000);
        }
        else if (value >= 990) {
            value += 50;
            int tenths = value / 100;
            buffer.append(tenths / 10);
            buffer.append('.');
            buffer.append(tenths - (tenths / 10) * 10);
        }
        else if (value >= 0) {
            value = (value + 5) / 10 * 10;
            buffer.append(value);
        }
        else {
            buffer.append('0');
        }
        
        // Append a unit, if any.
        if (unitStyle != 0) {
            if (separator != 0) {
                buffer.append(separator);
            }
            buffer.append(getMetricUnit(value, unitStyle));
        }
        
        // Convert to a char sequence.
        int len = buffer.length();
        char[] chars = new char[len];
        buffer.getChars(0, len, chars, 0);
        return chars;
    }
    
    private static char[] formatNumberImperial(int value, byte unitStyle, char separator, boolean allowSign)
    {
        buffer.setLength(0);
        
        // Negative values only when allowed
        if (value < 0) {
            if (allowSign) {
                buffer.append('-');
                value = -value;
            } else {
                return dashes;
            }
        }
        // Meters to yards
        int yards = (int) (10000L * value / tenthMmPerYard);

        if (yards >= hundredMilesInYards) {
            // Whole miles
            buffer.append(yards / yardsPerMile);
        }
        else if (yards >= yardsPerTenthMile) {
            // Miles with one decimal
            int tenths = (yards + (yardsPerTenthMile >> 1)) / yardsPerTenthMile;
            buffer.append(tenths / 10);
            buffer.append('.');
            buffer.append(tenths - (tenths / 10) * 10);
        }
        else if (yards >= 0) {
            // Yards rounded to tens
            buffer.append((yards + 5) / 10 * 10);
        }
        else {
            buffer.append('0');
        }
        
        // Append a unit, if any.
        if (unitStyle != 0) {
            if (separator != 0) {
                buffer.append(separator);
            }
            buffer.append(getImperialUnit(value, unitStyle));
        }
        
        int len = buffer.length();
        char[] chars = new char[len];
        buffer.getChars(0, len, chars, 0);
        return chars;
    }
    
    /**
     * Returns the unit for a length value.
     */
    public static char[] formatLength(boolean metric, int value, byte unitStyle)
    {
        if (metric) {
            return getMetricUnit(value, (byte) 1);
        } else {
            return getImperialUnit(value, (byte) 1);
        }
    }
    
    private static char[] getMetricUnit(int value, byte unitStyle)
    {
        char[] unit;
        if (unitStyle == 1) {
            if (value < 1000) {
                unit = StringTable.getChars(585);
            } else {
                unit = StringTable.getChars(587);
            }
        }
        else {
            if (value < 1000) {
                unit = StringTable.getChars(586);
            } else {
                unit = StringTable.getChars(588);
            }
        }
        return unit;
    }
    
    private static char[] getImperialUnit(int value, byte unitStyle)
    {
        // Meters to yards
        value = (int) (10000L * value / tenthMmPerYard);
        
        char[] unit;
        if (unitStyle == 1) {
            if (value < yardsPerTenthMile) {
                unit = StringTable.getChars(589);
            } else {
                unit = StringTable.getChars(591);
            }
        }
        else {
            if (value < yardsPerTenthMile) {
                unit = StringTable.getChars(590);
            } else {
                unit = StringTable.getChars(592);
            }
        }
        return unit;
    }
    
    public static char[] formatSpeed(boolean metric, int value, char separator)
    {
        if (metric) {
            // No signed speed values
            if (value >= 0) {
                buffer.setLength(0);
                
                value = value * 36 / 10;
                buffer.append(value);
            
                buffer.append(' ');
                buffer.append(StringTable.getChars(596));
            
                int len = buffer.length();
                char[] newChars = new char[len];
                buffer.getChars(0, len, newChars, 0);
                return newChars;
            }
            else {
                return dashes;
            }
        }
        else {
            // No signed speed values
            if (value >= 0) {
                buffer.setLength(0);
        
                value = value * 223 / 100;
                buffer.append(value);
            
                buffer.append(' ');
                buffer.append(StringTable.getChars(595));
            
                int len = buffer.length();
                char[] newChars = new char[len];
                buffer.getChars(0, len, newChars, 0);
                return newChars;
            }
            else {
                return dashes;
            }
        }
    }
    
    /**
     * Returns the name of one of 8 compass directions for a heading in degrees.
     *
     * @return char array containing a compass point name.
     */
    public static char[] getCompassPoint(int direction)
    {
        char[] result = dashes;
        // Ranges for 8 compass directions
        if (direction > 338 || direction <= 23) {
            result = StringTable.getChars(573);
        }
        if (direction > 23 && direction <= 68) {
            result = StringTable.getChars(574);
        }
        if (direction > 68 && direction <= 113) {
            result = StringTable.getChars(575);
        }
        if (direction > 113 && direction <= 158) {
            result = StringTable.getChars(576);
        }
        if (direction > 158 && direction <= 203) {
            result = StringTable.getChars(577);
        }
        if (direction > 203 && direction <= 248) {
            result = StringTable.getChars(578);
        }
        if (direction > 248 && direction <= 293) {
            result = StringTable.getChars(579);
        }
        if (direction > 293 && direction <= 338) {
            result = StringTable.getChars(580);
        }
        return result;
    }
    
    /**
     * Formats a number of seconds as hours and minutes, optionally with seconds.
     *
     * @param seconds Second value
     * @param wrap24 If true, the hours are wrapped to 24
     * @param withSeconds If 1, the seconds are appended
     * @return char array containing the time
     */
    public static char[] formatTime(long seconds, boolean wrap24, byte withSeconds)
    {
        if (seconds < 0) {
            return dashWithColon;
        }
        buffer.setLength(0);
        
        // Hours part
        int hours = (int) (seconds / 3600);
        int timeValue = hours;
        if (wrap24) {
            timeValue %= 24;
        }
        if (timeValue < 10) {
            buffer.append('0');
        }
        buffer.append(timeValue);
        
        // Minutes part
        buffer.append(':');
        int minutes = (int) ((seconds - hours * 3600) / 60);
        if (minutes < 10) {
            buffer.append('0');
        }
        buffer.append(minutes);
        
        if (withSeconds == 1) {
            // Seconds part
            buffer.append(':');
            timeValue = (int) (seconds - hours * 3600 - minutes * 60);
            if (timeValue < 10) {
                buffer.append('0');
            }
            buffer.append(timeValue);
        }
        
        int len = buffer.length();
        char[] newChars = new char[len];
        buffer.getChars(0, len, newChars, 0);
        return newChars;
    }
    
    /**
     * Formats a minute value for a time of day.
     * 
     * @param hour Hour of day, from 0 to 23 both ends inclusive
     * @param minute Minute value from from 0 to 59 both ends inclusive
     * @return char array containing the hour and minute in a time-of-day specific format
     */
    public static char[] formatHourMinute(int hour, int minute)
    {
        // Create the string content.
        buffer.setLength(0);
        buffer.append(hour);
        buffer.append(':');
        if (minute < 10) {
            buffer.append('0');
        }
        buffer.append(minute);
        
        // Convert to a char sequence.
        int len = buffer.length();
        char[] chars = new char[len];
        buffer.getChars(0, len, chars, 0);
        return chars;
    }
    
    /**
     * Formats a coordinate as degrees, minutes and seconds.
     *
     * @param value Coordinate to convert, in millionths of a degree
     * @param axis 0 or 1; selects the pair of string resources used, together with the sign of the value
     * @return the resource text with the degrees, minutes and seconds filled in
     */
    public static char[] formatDms(int value, byte axis)
    {
        int resource = -1;
        int degreesPart = 0;
        int minutesPart = 0;
        int secondsPart = 0;
        
        // Create the string content.
        buffer.setLength(0);
        
        // Split the absolute value into degrees, minutes and seconds.
        int remainder = value < 0 ? -value : value;
        degreesPart = remainder / 1000000;
        remainder = (remainder - degreesPart * 1000000) * 60;
        minutesPart = remainder / 1000000;
        remainder = (remainder - minutesPart * 1000000) * 60;
        secondsPart = remainder / 1000000;
        
        // D MM'SS"
        buffer.append(degreesPart);
        buffer.append(' ');
        if (minutesPart < 10) {
            buffer.append('0');
        }
        buffer.append(minutesPart);
        buffer.append('\'');
        if (secondsPart < 10) {
            buffer.append('0');
        }
        buffer.append(secondsPart);
        buffer.append('"');
        
        // Pick the resource by field and sign.
        if (axis == 0) {
            if (value > 0) {
                resource = 581;
            }
            // Zero or negative value.
            else {
                resource = 582;
            }
        }
        else if (axis == 1) {
            if (value > 0) {
                resource = 583;
            }
            // Zero or negative value.
            else {
                resource = 584;
            }
        }
        
        // Convert to a char sequence.
        return StringTable.getStringReplacedIfSet(resource, "<coord>", buffer.toString());
    }
    
    /**
     * Strips all characters except digits, '+' and '*' from a string.
     *
     * @param source The string from which to remove the other characters
     * @return Only digits, '+' and '*'
     */
    public static String stripNonDigits(String source)
    {
        char[] chars = source.toCharArray();
        StringBuffer newString = new StringBuffer(chars.length);
        for (int i = 0; i < chars.length; ++i) {
            char currentChar = chars[i];
            if ((currentChar >= '0' && currentChar <= '9') || currentChar == '+' || currentChar == '*') {
                newString.append(currentChar);
            }
        }
        return newString.toString();
    }
}

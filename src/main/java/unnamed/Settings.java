/*
 * Holds app-wide fonts and layout flags as static fields, and reads numbered settings from the
 * MIDlet's application properties.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Settings {
    public static Font2 smallFont, mediumFont, largeFont, smallBoldFont, mediumBoldFont, largeBoldFont;
    public static Font2 largeFontRtl, smallFontRtl, defaultFont, font;
    public static FontHolder emulatorFont;
    public static String title;
    public static boolean reversed, mirror, sameLang, rtl, rightToLeft, compactLayout, wideLayout, useRoundFrame;
    public static boolean fadeEnabled = true, softKeysEnabled = true, showButton = true, restricted, fullMode;
    public static boolean polarisRunning, hostReady;
    static MIDlet midlet;

    public static String getSetting(int key) {
        // Reads the property "Setting-" plus the key, for example "Setting-5"; null when no MIDlet
        // has been registered or the property is absent.
        return midlet == null ? null : midlet.getAppProperty("Setting-" + key);
    }

    public static String getSettingString(int key) {
        String s = getSetting(key);
        return s == null ? "" : s;
    }

    public static boolean isEnabled(int key) {
        String s = getSetting(key);
        // Any non-empty value counts as enabled, whatever its text.
        return s != null && s.length() > 0;
    }
}

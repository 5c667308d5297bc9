/*
 * Reads integer settings, giving -1 for missing or non-numeric values, and builds the path of an
 * mp3 resource under /s/ from an id.
 */
package unnamed;

final class Config2 {

    static int getValue(int key) {
        String s = Settings.getSetting(key);
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String getFileName(int fileId) {
        return "/s/" + fileId + ".mp3";
    }
}

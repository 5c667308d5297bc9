/*
 * Keeps up to ten recent text entries, newest first, in memory and in record 1 of the STORE record
 * store. load fills the list once, lazily. add moves or inserts an entry at the front and rewrites
 * the whole record. onSettingsLoaded forces a reload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

final class Lists {
    private static final String STORE = "Inca_recent";
    private static Vector recent;

    static void onSettingsLoaded() {
        recent = null;
        load();
    }

    static String[] getChoices() {
        load();
        // null rather than an empty array when there are no entries.
        if (recent.size() == 0) return null;
        String[] items = new String[recent.size()];
        recent.copyInto(items);
        return items;
    }

    static void add(String text) {
        // null and blank text are ignored.
        if (text == null || text.trim().length() == 0) return;
        load();
        // removeElement matches by equals, so re-adding an entry moves it to the front without a
        // duplicate.
        recent.removeElement(text);
        recent.insertElementAt(text, 0);
        if (recent.size() > 10) recent.setSize(10);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Record format: an int count, then each entry written with writeUTF.
            dos.writeInt(recent.size());
            for (int i = 0; i < recent.size(); i++) dos.writeUTF((String) recent.elementAt(i));
            // If the store cannot be opened, or writing throws, the change is kept only in memory.
            RecordStore rs = new RecordStoreManager().open(STORE, true);
            if (rs != null) {
                rs.writeRecord(1, baos.toByteArray(), 0, baos.size());
                rs.close();
            }
        } catch (Exception e) {
        }
    }

    private static void load() {
        // Runs only once; later calls do nothing until onSettingsLoaded clears the list.
        if (recent != null) return;
        // Created before reading, so a missing store or bad data leaves an empty list instead of a
        // retry on every call.
        recent = new Vector();
        RecordStore rs = new RecordStoreManager().open(STORE, false);
        if (rs == null) return;
        byte[] data = rs.readRecord(1);
        rs.close();
        if (data == null) return;
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            // On truncated data, the entries read before the error are kept.
            for (int n = dis.readInt(); n > 0; n--) recent.addElement(dis.readUTF());
        } catch (Exception e) {
        }
    }
}

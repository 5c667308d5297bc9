/*
 * Opens, loads and deletes MIDP record stores, returning null or nothing instead of throwing.
 */
package unnamed;

public class RecordStoreManager {

    public RecordStoreManager() {
    }

    public RecordStore open(String name, boolean create) {
        try {
            return new RecordStore(javax.microedition.rms.RecordStore.openRecordStore(name, create));
        } catch (Exception e) {
            return null;
        }
    }

    public int load(int packId, ResourcePack pack) {
        RecordStore rs = open("Inca_pack" + packId, false);
        // Returns 0 only when the store is absent; an empty store still returns 1.
        if (rs == null) return 0;
        byte[] d;
        // Record ids start at 1 and entries at 0. The loop stops at the first unreadable id, so
        // records 1–3 fill entries 0–2.
        for (int i = 0; (d = rs.readRecord(i + 1)) != null; i++) pack.setEntry(i, new PackEntry(d, 0, d.length));
        rs.close();
        return 1;
    }

    public void delete(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }
}

/*
 * Wraps an MIDP record store and turns exceptions into return values: readRecord returns null, and
 * the other methods return -1. writeRecord overwrites an existing record. For a missing id, it
 * appends only when that id is exactly the next one the store would assign, and otherwise returns
 * -2. close nulls the store even when closing fails, so later closes return -1.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;

public class RecordStore {
    private javax.microedition.rms.RecordStore store;

    RecordStore(javax.microedition.rms.RecordStore store) {
        this.store = store;
    }

    public byte[] readRecord(int id) {
        try {
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
        }
    }

    public int writeRecord(int id, byte[] data, int offset, int length) {
        try {
            try {
                store.setRecord(id, data, offset, length);
            } catch (InvalidRecordIDException e) {
                if (store.getNextRecordID() != id) return -2;
                store.addRecord(data, offset, length);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public int addRecord(byte[] data, int offset, int length) {
        try {
            return store.addRecord(data, offset, length);
        } catch (Exception e) {
            return -1;
        }
    }

    public synchronized int close() {
        if (store == null) return -1;
        try {
            store.closeRecordStore();
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            store = null;
        }
    }
}

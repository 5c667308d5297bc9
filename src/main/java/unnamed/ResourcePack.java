package unnamed;

import java.util.Vector;

// The entries of one stored pack, by index; filled by the pack store.
public class ResourcePack {
    private final Vector entries = new Vector();

    public PackEntry getEntry(int index) {
        return index >= 0 && index < entries.size() ? (PackEntry) entries.elementAt(index) : null;
    }

    public void setEntry(int index, PackEntry entry) {
        if (index >= entries.size()) entries.setSize(index + 1);
        entries.setElementAt(entry, index);
    }
}

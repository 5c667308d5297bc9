/*
 * Holds up to four RouteRecords by field index. get returns null outside 0–3, while set expects an
 * index in that range.
 */
package unnamed;

public class RecordSet {

    private final RouteRecord[] fields = new RouteRecord[4];

    public final RouteRecord get(int field) {
        return field >= 0 && field < fields.length ? fields[field] : null;
    }

    final void set(int field, RouteRecord r) {
        fields[field] = r;
    }

    final void clear() {
        for (int i = 0; i < fields.length; i++)
            fields[i] = null;
    }
}

/*
 * Holds one displayed status entry's texts and positions; reset marks id and row as unset with -1.
 */
package unnamed;

public final class Status {
    public String label;
    public int id;
    public int start;
    public int end;
    public short row;
    public int distance;
    public String primary;
    public String secondary;

    public final void reset() {
        label = null;
        id = -1;
        start = 0;
        end = 0;
        row = -1;
        distance = 0;
        primary = null;
        secondary = null;
    }
}

package unnamed;

public final class Status {
    public String label;
    public int id;
    public int start;
    public int end;
    public short frame;
    public int value;
    public String primary;
    public String secondary;

    public final void reset() {
        label = null;
        id = -1;
        start = 0;
        end = 0;
        frame = -1;
        value = 0;
        primary = null;
        secondary = null;
    }
}

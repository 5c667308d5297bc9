/*
 * A reusable list of 16 preallocated triggers plus the route pieces and distance range they cover.
 * clear resets the counts without discarding triggers, and add hands out the next trigger, reset
 * and marked active.
 */
package unnamed;

public class RouteList {

    public final Trigger[] items = new Trigger[16];
    public int count;
    public boolean complete;
    public int start, end;
    public int segmentCount;
    public int[] segments = new int[8];
    public int lastIndex = -1;

    public RouteList() {
        for (int i = 0; i < items.length; i++)
            items[i] = new Trigger();
    }

    public final void clear() {
        count = 0;
        complete = false;
        start = end = 0;
        segmentCount = 0;
        segments[0] = 0;
        lastIndex = -1;
    }

    final Trigger add(int kind) {
        Trigger t = items[count++];
        t.reset();
        t.kind = kind;
        t.active = true;
        return t;
    }
}

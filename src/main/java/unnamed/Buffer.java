/*
 * Holds one planned stretch copied out of its own RouteList: fill turns each list trigger into a
 * reusable Item slot and takes over the list's segment array, segment count, start distance and
 * last index, while clear empties the list and resets the counters.
 */
package unnamed;

// one planned stretch as the instruction loader reads it
public final class Buffer {
    final RouteList list = new RouteList();
    /**
     * Sized from the list's trigger array so fill can address an item by trigger position without
     * allocating.
     */
    final Item[] items = new Item[list.items.length];
    int count;
    int distanceToGo;
    int pieceCount;
    int[] pieces = list.segments;
    /**
     * -1 means no last index, the value clear restores.
     */
    int limit = -1;

    public Buffer() {
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
        }
    }

    void clear() {
        list.clear();
        count = 0;
        distanceToGo = 0;
        pieceCount = 0;
        limit = -1;
    }

    // copies the planned triggers: type = kind, value = text, code = manoeuvre of the range
    void fill(RouteStore routes) {
        count = list.count;
        for (int i = 0; i < count; i++) {
            Trigger t = list.items[i];
            Item item = items[i];
            item.reset();
            item.type = t.kind;
            item.value = t.kind == 4 ? t.roadName : t.title;
            // Kind 8 with a start in 1..pieceCount takes that piece's manoeuvre; any other trigger
            // keeps the raw rangeStart, so code 5 stays 5 for kind 4.
            item.code = t.kind == 8 && t.rangeStart > 0 && t.rangeStart <= routes.pieceCount ? routes.manoeuvre[t.rangeStart] : t.rangeStart;
        }
        pieces = list.segments;
        pieceCount = list.segmentCount;
        distanceToGo = list.start;
        limit = list.lastIndex;
    }

    static final class Item {
        int type;
        String value;
        int code;

        void reset() {
            type = 0;
            value = null;
            code = -1;
        }
    }
}

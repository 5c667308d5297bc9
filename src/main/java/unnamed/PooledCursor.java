/*
 * A Cursor with a fixed pool index and a free flag that starts true. The static accessors read and
 * set both; owner and marker are not stored.
 */
package unnamed;

final class PooledCursor extends Cursor {
    private final int index;
    private boolean free = true;

    PooledCursor(CallPool owner, int index, Object marker) {
        this.index = index;
    }

    static void setFree(PooledCursor p, boolean free) {
        p.free = free;
    }

    static boolean isFree(PooledCursor p) {
        return p.free;
    }

    static int indexOf(PooledCursor p) {
        return p.index;
    }
}

/*
 * An Info with a fixed pool index and a free flag that starts true. The static accessors read and
 * set both; owner and marker are not stored.
 */
package unnamed;

final class PooledInfo extends Info {
    private final int index;
    private boolean free = true;

    PooledInfo(CallPool owner, int index, Object marker) {
        this.index = index;
    }

    static void setFree(PooledInfo p, boolean free) {
        p.free = free;
    }

    static boolean isFree(PooledInfo p) {
        return p.free;
    }

    static int indexOf(PooledInfo p) {
        return p.index;
    }
}

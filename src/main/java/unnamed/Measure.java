/*
 * Sums segment lengths along a path. It measures either a given path or the piece found for a node
 * number, which MapMatcher.reader locates into a cursor borrowed from a shared pool.
 */
package unnamed;

public final class Measure {
    private static final CallPool pool = new CallPool();

    public static int measure(Path path) {
        int sum = 0;
        // A path with 0 or 1 points measures 0.
        for (int i = 0; i < path.size - 1; i++) {
            sum += GeoMath.segmentLength(path.xs[i], path.ys[i], path.xs[i + 1], path.ys[i + 1]);
        }
        return sum;
    }

    public static int measure(int node) {
        // Holding the pool's lock serialises access to the shared pool. The cursor goes back to
        // the pool in finally, even if locate throws.
        synchronized (pool) {
            Cursor piece = pool.obtainCursor();
            try {
                // Returns 0 when no reader is set or locate does not return 1. Otherwise the
                // located cursor is measured by the path overload.
                return MapMatcher.reader != null && MapMatcher.reader.locate(node, piece) == 1 ? measure(piece) : 0;
            } finally {
                pool.releaseCursor(piece);
            }
        }
    }
}

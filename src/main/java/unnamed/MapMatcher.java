/*
 * Static matcher that tracks a vehicle along a route's pieces. On the first call, match scans
 * pieces from seedId for a starting candidate. Each call then opens the candidates linked from the
 * current one and its neighbors, scores them and keeps the best as current. It snaps the position
 * onto that candidate's best segment, filling result, bearing and gap. Candidates come from
 * RouteCandidate.obtain, sit in openList with reference counts, and are returned through release
 * and recycle. Public methods synchronize on the class because all state is shared.
 */
package unnamed;

public final class MapMatcher {
    static int poolTop = 0;
    static RouteCandidate[] pool = new RouteCandidate[66];
    static RouteStore reader;
    /**
     * Index of the last used openList slot; -1 when empty.
     */
    static int openTop = -1;
    static RouteCandidate[] openList = new RouteCandidate[64];
    static int[] position = new int[2];
    static int heading = -1;
    static int nearBonus = 300;
    static int lookahead = 0;
    static int maxDistanceSquared = 4900;
    static final MoveState result = new MoveState();
    /**
     * bearing is the snapped segment's direction of travel; gap is the squared distance from the
     * position to that segment.
     */
    static int bearing;
    static int gap;
    /**
     * The candidate the last successful match settled on; it holds one reference.
     */
    private static RouteCandidate current;
    /**
     * Count of consecutive matches that found no candidate.
     */
    private static int misses;

    public static synchronized void setReader(RouteStore routes) {
        // Clearing first ensures no candidate from the previous route survives.
        clear();
        reader = routes;
    }

    public static synchronized void clear() {
        if (current != null) {
            release(current);
            current = null;
        }
        openTop = -1;
        misses = 0;
        result.reset();
    }

    // matches the point to the route; returns the signed piece id (0 = none), the snapped point in result
    public static synchronized int match(int x, int y, int course, int seedId) {
        position[0] = x;
        position[1] = y;
        heading = course;
        if (reader == null) {
            return 0;
        }
        // A seed is used only when there is no current candidate; a seed of 0 finds nothing.
        if (current == null && (current = scan(seedId)) == null) {
            return 0;
        }
        // Expanding current and its neighbors opens pieces up to two connections ahead.
        expand(current);
        for (int i = 0; i < current.neighbors.length; i++) {
            if (current.neighbors[i] != null) {
                expand(current.neighbors[i]);
            }
        }
        // current always counts as near; other candidates are near only if they are a direct
        // neighbor of current and tryLink succeeds.
        current.isNear = true;
        current.computeBestSegment();
        // A negative score means no acceptable segment.
        RouteCandidate best = current.bestScore >= 0 ? current : null;
        for (int i = 0; i <= openTop; i++) {
            RouteCandidate c = openList[i];
            if (c != null && c != current) {
                c.isNear = isChild(current, c) && current.tryLink(c);
                c.computeBestSegment();
                // Strict >, so on a tie the earlier candidate, current first, wins.
                if (c.bestScore > (best == null ? -1 : best.bestScore)) {
                    best = c;
                }
            }
        }
        // ++misses > 5 clears everything on the sixth miss in a row, so the next match rescans
        // from its seed.
        if (best == null) {
            if (++misses > 5) {
                clear();
            }
            return 0;
        }
        misses = 0;
        if (best != current) {
            // best gains the reference it will hold as current. Each neighbor slot pointing at it
            // is then cleared, dropping one reference per slot, before the old current is
            // released.
            best.refCount++;
            for (int i = 0; i <= openTop; i++) {
                RouteCandidate c = openList[i];
                for (int j = 0; c != null && j < c.neighbors.length; j++) {
                    if (c.neighbors[j] == best) {
                        c.neighbors[j] = null;
                        best.refCount--;
                    }
                }
            }
            release(current);
            current = best;
        }
        snap(best);
        // A negative piece id means the piece is travelled against its point order, as snap
        // handles.
        return best.bounds.pieceId;
    }

    private static boolean isChild(RouteCandidate parent, RouteCandidate c) {
        for (int i = 0; i < parent.neighbors.length; i++) {
            if (parent.neighbors[i] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * along becomes the distance from the piece's start to the projected point. The projection t
     * is clamped to [0, len] and scaled by the segment's length. Example: A(0,0), B(10,0),
     * position (4,3) give t 40 and len 100, so 40·10/100 = 4 is added.
     */
    private static void snap(RouteCandidate c) {
        Cursor p = c.path;
        int i = c.bestIndex;
        int along = 0;
        int ax = p.xs[i], ay = p.ys[i], bx = p.xs[i + 1], by = p.ys[i + 1];
        // For a reversed piece the segment runs from point i+1 to i, and the distance is summed
        // from the path's far end.
        if (c.bounds.pieceId < 0) {
            ax = bx;
            ay = by;
            bx = p.xs[i];
            by = p.ys[i];
            for (int k = p.size - 2; k > i; k--) {
                along += GeoMath.segmentLength(p.xs[k], p.ys[k], p.xs[k + 1], p.ys[k + 1]);
            }
        } else {
            for (int k = 0; k < i; k++) {
                along += GeoMath.segmentLength(p.xs[k], p.ys[k], p.xs[k + 1], p.ys[k + 1]);
            }
        }
        long dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
        if (len > 0) {
            long t = (position[0] - ax) * dx + (position[1] - ay) * dy;
            t = t < 0 ? 0 : t > len ? len : t;
            along += (int) (t * GeoMath.segmentLength(ax, ay, bx, by) / len);
        }
        result.computeSegment(along, c.bounds.start, c.bounds.pieceId, p);
        bearing = GeoMath.bearing(ax, ay, bx, by);
        // gap is measured against the segment in travel order.
        gap = GeoMath.distanceSquaredToSegment(position[0], position[1], ax, ay, bx, by);
    }

    /**
     * Walks forward along each piece's first flagged connection, up to 5000 pieces. It keeps the
     * best-scoring candidate and recycles the rest. A best with a negative score counts as none.
     * The survivor gets refCount 1 and enters openList.
     */
    private static RouteCandidate scan(int id) {
        RouteCandidate best = null;
        for (int n = 0; id != 0 && n < 5000; n++) {
            RouteCandidate c = take(id);
            if (c == null) {
                break;
            }
            id = next(c.bounds, 0);
            c.computeBestSegment();
            if (best == null || c.bestScore > best.bestScore) {
                if (best != null) {
                    best.recycle();
                }
                best = c;
            } else {
                c.recycle();
            }
        }
        if (best != null && best.bestScore < 0) {
            best.recycle();
            best = null;
        }
        if (best != null) {
            best.refCount = 1;
            openList[++openTop] = best;
        }
        return best;
    }

    // connection i of a piece leads to the i-th following piece of the route
    private static int next(Info info, int from) {
        for (int i = from; i < info.count; i++) {
            if (info.flags[i]) {
                return info.pieceId + i + 1;
            }
        }
        return 0;
    }

    /**
     * Opens each flagged connection that is not yet open; its start distance is where this
     * candidate ends. A new candidate that addNeighbor rejects, or that holds no reference, is
     * recycled.
     */
    private static void expand(RouteCandidate c) {
        for (int i = 0; i < c.bounds.count; i++) {
            int id = c.bounds.flags[i] ? c.bounds.pieceId + i + 1 : 0;
            // Stops adding when fewer than two openList slots remain.
            if (id == 0 || openTop + 2 >= openList.length || isOpen(id)) {
                continue;
            }
            RouteCandidate n = take(id);
            if (n != null) {
                n.startDistance = c.startDistance + c.length;
                if (!c.addNeighbor(n, true) || n.refCount == 0) {
                    n.recycle();
                }
            }
        }
    }

    private static boolean isOpen(int id) {
        for (int i = 0; i <= openTop; i++) {
            if (openList[i] != null && openList[i].bounds.pieceId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears match state on a freshly obtained candidate.
     */
    private static RouteCandidate take(int id) {
        RouteCandidate c = RouteCandidate.obtain(id);
        if (c != null) {
            c.closed = false;
            c.cost = 0;
            c.isCamera = false;
            c.isNear = false;
            c.startDistance = 0;
            c.bestCost = Integer.MAX_VALUE;
            c.refCount = 0;
            // A path needs two points, because snap reads point i+1; shorter paths are recycled
            // and null is returned.
            if (c.path.size < 2) {
                c.recycle();
                c = null;
            }
        }
        return c;
    }

    /**
     * Drops one reference, then takes the candidate out of openList by moving the last entry into
     * its slot (order is not kept). It then unlinks all its neighbors and recycles it.
     */
    private static void release(RouteCandidate c) {
        c.refCount--;
        for (int i = 0; i <= openTop; i++) {
            if (openList[i] == c) {
                openList[i] = openList[openTop];
                openList[openTop--] = null;
                break;
            }
        }
        for (int i = 0; i < c.neighbors.length; i++) {
            if (c.neighbors[i] != null) {
                c.removeNeighbor(i);
            }
        }
        c.recycle();
    }
}

/*
 * Builds the trigger list for the stretch of route ahead of a matched position. plan takes the
 * piece the fix lies on and extends it forward over pieces whose manoeuvre is 0, up to the next
 * manoeuvre. It records the stretch's distances and adds triggers chosen by the mask bits: title,
 * road, range and record triggers, voice prompts at far, near and final distances, and an arrival
 * trigger. begin must supply the route store first. Before that, or while paused, plan returns -2.
 */
package unnamed;

public class RouteCalculator {

    // voice clip ids (top byte 0), see SoundBank
    static final int CLIP_300M = 21, CLIP_500M = 22, CLIP_1KM = 23, CLIP_2KM = 24, CLIP_1000FT = 30, CLIP_1MILE = 33,
            CLIP_2MILES = 34;
    /**
     * Sentinel distance. at() turns it into out.end plus this offset, putting the trigger beyond
     * the stretch's own distances.
     */
    private static final int IMMEDIATE = 100000000;

    private RouteStore routes;
    private boolean titles = true, paused;
    private int mode = 1;

    public final void begin(RouteStore routes, boolean titles, boolean reroute) {
        this.routes = routes;
        this.titles = titles;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
    }

    private static boolean covers(RouteList list, int piece) {
        for (int i = 0; i < list.segmentCount; i++)
            if (list.segments[i] == piece)
                return true;
        return false;
    }

    /**
     * The list still applies when it has triggers, the fix is matched (state 1 or 4) on one of its
     * pieces, and the fix's distance has not fallen more than 20 below the list's start.
     */
    public final boolean isCurrent(PositionFix pos, RouteList list) {
        return list.count > 0 && (pos.state == 1 || pos.state == 4) && covers(list, pos.routeId)
                && pos.distance >= list.start - 20;
    }

    /**
     * Returns -2 with no store or while paused, -1 for an unmatched fix or a store that is not
     * ready, and -4 for a piece outside 1..pieceCount. It returns 0 when the current list already
     * covers the piece, and 1 after building a new list into out.
     */
    public final int plan(PositionFix pos, RouteList current, RouteList out, boolean metric, boolean full, int mask) {
        if (routes == null || paused)
            return -2;
        if (pos.state != 1 && pos.state != 4)
            return -1;
        // Holds the route store's monitor for the whole build, so the arrays read below come from
        // one state.
        synchronized (routes) {
            if (!routes.isReady())
                return -1;
            int p = pos.routeId;
            if (p < 1 || p > routes.pieceCount)
                return -4;
            if (current.count > 0 && covers(current, p))
                return 0;
            int q = p;
            // For example, p 3 with manoeuvres 0, 0, 2 at pieces 3, 4 and 5 gives q 5 and segments
            // 3, 4, 5. The scan never passes pieceCount.
            while (q < routes.pieceCount && routes.manoeuvre[q] == 0)
                q++;
            out.clear();
            // The array is replaced only when too short, otherwise reused.
            if (out.segments.length < q - p + 1)
                out.segments = new int[q - p + 1];
            for (int k = p; k <= q; k++)
                out.segments[out.segmentCount++] = k;
            // start is togo at the last point of piece q, and end is togo at the first point of p.
            // So end minus start is the stretch length when togo falls along the route.
            out.start = routes.togo(routes.last[q]);
            out.end = routes.togo(routes.first[p]);
            out.complete = q == routes.pieceCount;
            Trigger t;
            // out.clear() reset the count, and at most eight triggers are added per plan, within
            // the list's 16 slots.
            if ((mask & 8) != 0) {
                t = at(out, 8, IMMEDIATE);
                t.rangeStart = q;
                t.rangeEnd = routes.pieceCount;
            }
            if ((mask & 1) != 0 && titles)
                at(out, 1, IMMEDIATE).title = routes.text[q];
            if ((mask & 64) != 0) {
                t = at(out, 64, IMMEDIATE);
                t.recordId = q;
                t.fieldIndex = 3;
            }
            if ((mask & 4) != 0)
                at(out, 4, IMMEDIATE).roadName = routes.road[q];
            int[] clips = routes.clips[q];
            if ((mask & 2) != 0 && clips.length > 0) {
                boolean fast = routes.roadClass[q] >= 2;
                // Far and near distances are 2000/500 m on fast roads and 1000/300 m otherwise.
                // Imperial uses 3219 or 1609 (two or one mile) and 305 (1000 ft), each paired with
                // the matching clip.
                int far = metric ? (fast ? 2000 : 1000) : (fast ? 3219 : 1609);
                int near = metric ? (fast ? 500 : 300) : 305;
                int length = out.end - out.start;
                // For example, a metric slow road of 1300 exceeds 1200, so a 1 km prompt is set
                // 1000 before start. A near prompt needs 100 beyond its distance, and the final
                // prompt at 150 or 60 is always added, without a distance clip.
                if (mode != 0 && length > far + 200)
                    voice(out, q, far, 1, metric ? (fast ? CLIP_2KM : CLIP_1KM) : (fast ? CLIP_2MILES : CLIP_1MILE), clips);
                if (length > near + 100)
                    voice(out, q, near, 2, metric ? (fast ? CLIP_500M : CLIP_300M) : CLIP_1000FT, clips);
                voice(out, q, fast ? 150 : 60, 3, -1, clips);
            }
            // Only the last stretch gets an arrival trigger, 30 before its start point. Its lower
            // bound is removed.
            if ((mask & 32) != 0 && out.complete) {
                t = at(out, 32, out.start + 30);
                t.minDistance = Integer.MIN_VALUE;
            }
            return 1;
        }
    }

    private static Trigger at(RouteList out, int kind, int dist) {
        Trigger t = out.add(kind);
        // Every trigger gets the stretch start as its lower bound.
        t.baseDist = dist == IMMEDIATE ? out.end + IMMEDIATE : dist;
        t.minDistance = out.start;
        return t;
    }

    /**
     * Adds a kind-2 trigger "before" units ahead of the manoeuvre, grouped by piece, holding an
     * optional distance clip followed by the piece's clips. For example, prefix 23 and clips {5,
     * 7} give {23, 5, 7} with clipCount 3. The trigger's clip array is reused when large enough.
     */
    private static void voice(RouteList out, int q, int before, int priority, int prefix, int[] clips) {
        Trigger t = at(out, 2, out.start + before);
        t.group = q;
        t.priority = priority;
        t.clipCount = 0;
        int n = clips.length + (prefix == -1 ? 0 : 1);
        if (t.clips.length < n)
            t.clips = new int[n];
        if (prefix != -1)
            t.clips[t.clipCount++] = prefix;
        for (int i = 0; i < clips.length; i++)
            t.clips[t.clipCount++] = clips[i];
    }
}

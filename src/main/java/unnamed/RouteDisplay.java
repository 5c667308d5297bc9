/*
 * update copies the raw fix's time, position, speed and course into out. When the fix is of kind 1
 * and the store is ready, it projects the fix to route coordinates and asks MapMatcher for a
 * piece. A match within 60° of the course gives state 1, or 4 when too slow for a heading.
 * Otherwise every route segment is scanned for the nearest point, giving state 3, or 2 beyond 500
 * units, with the heading towards that point. setRoutes must come first, and the matcher is reset
 * whenever the store's point arrays change.
 */
package unnamed;

// Matches raw fixes to the loaded route (through MapMatcher's candidates) and keeps the view of the route.
public class RouteDisplay {

    private RouteStore routes;
    private int[] loaded;
    private final int[] position = new int[2];
    public int centerX, centerY, viewWidth, viewHeight, scale, zoom;

    public final void setRoutes(RouteStore routes) {
        this.routes = routes;
        MapMatcher.setReader(routes);
    }

    public final void clear() {
        MapMatcher.clear();
    }

    public final void setView(int x, int y, int w, int h, int scale, int zoom) {
        centerX = x;
        centerY = y;
        viewWidth = w;
        viewHeight = h;
        this.scale = scale;
        this.zoom = zoom;
    }

    public final void update(PositionFix raw, PositionFix out) {
        out.kind = raw.kind;
        out.timestamp = raw.timestamp;
        out.utcTime = raw.utcTime;
        out.lat = raw.lat;
        out.lon = raw.lon;
        out.speed = raw.speed;
        out.course = raw.course;
        out.satellites = raw.satellites;
        // Seconds since RouteUtils.guidanceStart.
        out.elapsed = (int) ((System.currentTimeMillis() - RouteUtils.guidanceStart) / 1000);
        out.accuracy = raw.accuracy;
        // In this case, out's route fields keep their previous values.
        if (raw.kind != 1 || routes == null || !routes.isReady()) {
            out.state = 6;
            return;
        }
        // An identity check on the x array detects a reloaded route, which invalidates the
        // matcher's candidates.
        if (loaded != routes.px) {
            MapMatcher.clear();
            loaded = routes.px;
        }
        RouteUtils.project(raw.lat, raw.lon, position);
        out.x = position[0];
        out.y = position[1];
        // Course is trusted only at speed 15 or more; -1 tells the matcher there is no heading.
        int heading = raw.speed >= 15 ? raw.course : -1;
        int k = MapMatcher.match(position[0], position[1], heading, 1);
        // A match whose bearing differs by 60° or more from the course is rejected and falls
        // through to the nearest-point search.
        if (k > 0 && (heading == -1 || GeoMath.angleBetween(MapMatcher.bearing, heading) < 60)) {
            MoveState m = MapMatcher.result;
            out.distance = m.distance;
            out.routeId = k;
            out.recordId = k;
            out.segment = m.segment;
            out.x = m.curX;
            out.y = m.curY;
            out.heading = MapMatcher.bearing;
            out.state = heading == -1 ? 4 : 1;
            return;
        }
        // off the route: the nearest point of the route and the bearing towards it
        double bestD = Double.MAX_VALUE;
        int bestA = 0;
        double bestT = 0;
        // A linear scan over every segment, comparing squared distances; the square root is taken
        // once after the scan.
        for (int i = 0; i + 1 < routes.pointCount; i++) {
            double t = snap(i, position);
            double dx = routes.px[i] + (routes.px[i + 1] - routes.px[i]) * t - position[0];
            double dy = routes.py[i] + (routes.py[i + 1] - routes.py[i]) * t - position[1];
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                bestA = i;
                bestT = t;
            }
        }
        k = 1;
        // Picks the first piece whose last point index exceeds the segment, capped at pieceCount.
        // For example, last[1] 4, last[2] 9 and segment 6 give piece 2.
        while (k < routes.pieceCount && routes.last[k] <= bestA)
            k++;
        int tx = routes.px[bestA] + (int) ((routes.px[bestA + 1] - routes.px[bestA]) * bestT);
        int ty = routes.py[bestA] + (int) ((routes.py[bestA + 1] - routes.py[bestA]) * bestT);
        int d = (int) Math.sqrt(bestD);
        // accuracy now holds the distance from the route, and routeId 0 marks the fix as
        // unmatched.
        out.accuracy = d;
        out.heading = GeoMath.bearing(position[0], position[1], tx, ty);
        out.recordId = k;
        out.routeId = 0;
        out.distance = routes.togo(bestA);
        out.state = d > 500 ? 2 : 3;
    }

    // position of the fix along route segment a..a+1, 0..1
    private double snap(int a, int[] p) {
        // The projection is clamped to the segment, and a zero-length segment gives 0. For
        // example, segment (0,0)–(10,0) with point (4,3) gives 0.4, and (-5,0) gives 0.
        double dx = routes.px[a + 1] - routes.px[a], dy = routes.py[a + 1] - routes.py[a];
        double l2 = dx * dx + dy * dy;
        if (l2 == 0)
            return 0;
        double t = ((p[0] - routes.px[a]) * dx + (p[1] - routes.py[a]) * dy) / l2;
        return t < 0 ? 0 : t > 1 ? 1 : t;
    }
}

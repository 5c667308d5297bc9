/*
 * Keeps a static flat projection for coordinates in millionths of a degree, centred on the first
 * point of the most recently prepared route. RouteStore.load calls prepare before it projects, and
 * project refuses to run until some prepare has succeeded.
 */
package unnamed;

// Local plane in metres around the route's first point (x east, y along GeoMath's north).
public class RouteUtils {

    private static int originLat, originLon;
    private static double scaleX, scaleY;
    private static boolean ready;
    static final double M_PER_MICRODEG = 0.1113195;

    public static void prepare(RouteStore routes) {
        int[] p = routes.getProjection();
        if (p == null)
            return;
        originLat = p[0];
        originLon = p[1];
        // East scale shrinks with the origin's latitude: at 60° cos is 0.5, so 1000 micro-degrees
        // of longitude become about 55 m.
        scaleX = M_PER_MICRODEG * Math.cos(Math.toRadians(originLat / 1e6));
        int b = GeoMath.bearing(0, 0, 0, 1000);
        // y is negated when GeoMath gives a bearing between 90 and 270 degrees for the step from
        // (0,0) to (0,1000), so that y follows GeoMath's north.
        scaleY = b > 90 && b < 270 ? -M_PER_MICRODEG : M_PER_MICRODEG;
        ready = true;
    }

    static long guidanceStart = System.currentTimeMillis();

    public static void resetState() {
        // Restarts the timer that guidanceStart measures from.
        guidanceStart = System.currentTimeMillis();
    }

    public static int[] findPosition(RecordSet waypoint, boolean isDestination, int[] projection) {
        RouteRecord r = waypoint.get(0);
        if (r != null)
            return new int[] { r.lat, r.lon };
        // When the waypoint set has no slot 0 record, the given projection pair is used instead.
        return new int[] { projection[0], projection[1] };
    }

    public static void project(int lat, int lon, int[] out) {
        if (!ready)
            throw new IllegalStateException("no projection");
        // Results are truncated to whole metres.
        out[0] = (int) ((lon - originLon) * scaleX);
        out[1] = (int) ((lat - originLat) * scaleY);
    }

    // inverse of project
    static void unproject(int x, int y, int[] latLon) {
        // Truncation means a projected-then-unprojected point can differ slightly from the
        // original.
        latLon[0] = originLat + (int) (y / scaleY);
        latLon[1] = originLon + (int) (x / scaleX);
    }
}

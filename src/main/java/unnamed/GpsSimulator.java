/*
 * Each second, while the route store is ready, step moves along the route polyline at a speed set
 * by the current piece's road class. It interpolates between vertices, converts the point to
 * latitude and longitude and publishes a valid fix. rewind makes the next step restart at the
 * first point.
 */
package unnamed;

// Demo mode: drives along the loaded route, one fix a second.
public class GpsSimulator extends GpsReader {

    private static final int[] SPEED = { 111, 139, 222, 278 }; // 0.1 m/s by road class
    private final RouteStore routes;
    /**
     * point is the index of the last vertex passed; along is the distance travelled past it, in
     * the units of routes.cum.
     */
    private int point;
    private int along;
    private boolean restart = true;

    public GpsSimulator(RouteStore routes) {
        this.routes = routes;
    }

    public final synchronized void rewind() {
        restart = true;
    }

    public void run() {
        int[] ll = new int[2];
        while (!closed) {
            // Holds the store's lock for the whole step, so the route arrays cannot change
            // mid-step; Handler loads routes under the same lock.
            synchronized (routes) {
                if (routes.isReady())
                    step(ll);
            }
            sleep(1000);
        }
    }

    private void step(int[] ll) {
        synchronized (this) {
            // The flag is read under this object's lock, the one rewind takes.
            if (restart) {
                point = 0;
                along = 0;
                restart = false;
            }
        }
        int piece = 1;
        // Pieces are numbered from 1. This finds the first piece whose last vertex index is beyond
        // the current point.
        while (piece < routes.pieceCount && routes.last[piece] <= point)
            piece++;
        // Slows near the piece end: 40 plus 3 times the distance left in the piece, capped by the
        // road-class speed. Example: class 3 (278) with 50 left gives 190.
        int speed = Math.min(SPEED[Math.min(routes.roadClass[piece], 3)], 40 + (routes.cum[routes.last[piece]] - routes.cum[point] - along) * 3);
        // Distance to move this second; 190 gives 19.
        int left = speed / 10;
        int n = routes.pointCount - 1;
        // Consumes whole segments until the remainder fits inside one; at the last vertex the
        // leftover is discarded.
        while (point < n) {
            int len = routes.cum[point + 1] - routes.cum[point];
            if (along + left < len) {
                along += left;
                break;
            }
            left -= len - along;
            along = 0;
            point++;
        }
        int x = routes.px[point], y = routes.py[point];
        int course = -1;
        // At the final vertex the fix reports speed 0 and course -1.
        if (point < n) {
            int len = Math.max(1, routes.cum[point + 1] - routes.cum[point]);
            x += (routes.px[point + 1] - x) * along / len;
            y += (routes.py[point + 1] - y) * along / len;
            course = GeoMath.bearing(routes.px[point], routes.py[point], routes.px[point + 1], routes.py[point + 1]);
        } else
            speed = 0;
        RouteUtils.unproject(x, y, ll);
        synchronized (fix) {
            fix.lat = ll[0];
            fix.lon = ll[1];
            fix.speed = speed;
            fix.course = course;
            fix.satellites = 8;
            fix.accuracy = 5;
            fix.utcTime = System.currentTimeMillis();
        }
        lastData = System.currentTimeMillis();
        publish(true);
    }
}

/*
 * decode works under the RouteStore lock. It finds the first piece whose last point has less
 * distance to go than the request's start distance and seeds the request with that piece. It then
 * runs the planner outside the lock and copies a successful plan into the output buffer.
 */
package unnamed;

// the route planner as the instruction loader calls it
public class Decoder {
    private final RouteStore routes;
    private final RouteCalculator planner = new RouteCalculator();

    public Decoder(RouteStore routes) {
        this.routes = routes;
        planner.begin(routes, true, false);
        // Also makes this route store the one MapMatcher reads.
        MapMatcher.reader = routes;
    }

    public int decode(Request req, Buffer previous, Buffer out, boolean metric, boolean full, int mask) {
        synchronized (routes) {
            // Returns -1 while the routes are not ready and -3 when no piece ends closer than the
            // start distance.
            if (!routes.isReady()) {
                return -1;
            }
            int p = 1;
            // With togo values 900, 500, 100 for the pieces' last points and a start distance of
            // 600, the loop stops at p = 2.
            while (p <= routes.pieceCount && routes.togo(routes.last[p]) >= req.startDistance) {
                p++;
            }
            if (p > routes.pieceCount) {
                return -3;
            }
            req.state = req.fixState;
            req.routeId = p;
            req.segment = 0;
            req.distance = req.startDistance;
            if (previous.count == 0) {
                previous.distanceToGo = req.startDistance;
            }
        }
        int result = planner.plan(req, previous.list, out.list, metric, full, mask);
        if (result == 1) {
            out.fill(routes);
        }
        return result;
    }
}

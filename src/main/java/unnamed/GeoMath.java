/*
 * Integer plane geometry: point and segment distances, and bearings and angle differences in whole
 * degrees. Squared distances are summed in long and clamped to Integer.MAX_VALUE.
 */
package unnamed;

public final class GeoMath {

    public static int segmentLength(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return MathUtil.sqrt(dx * dx + dy * dy);
    }

    public static int distanceSquared(int x1, int y1, int x2, int y2) {
        long dx = x2 - x1;
        long dy = y2 - y1;
        return clamp(dx * dx + dy * dy);
    }

    /**
     * Projects P onto AB. t is the dot product AP·AB: t <= 0 means A is nearest, t >= len means B
     * is nearest, and otherwise the squared perpendicular distance is cross²/len. A zero-length
     * segment gives t = 0, so A is used. Example: A(0,0), B(10,0), P(5,3) gives len 100, t 50, ex
     * -30 and 900/100 = 9.
     */
    public static int distanceSquaredToSegment(int px, int py, int ax, int ay, int bx, int by) {
        long dx = bx - ax;
        long dy = by - ay;
        long len = dx * dx + dy * dy;
        long t = len == 0 ? 0 : (px - ax) * dx + (py - ay) * dy;
        if (t <= 0) {
            return distanceSquared(px, py, ax, ay);
        }
        if (t >= len) {
            return distanceSquared(px, py, bx, by);
        }
        long ex = (px - ax) * dy - (py - ay) * dx;
        return clamp((long) ((double) ex * ex / len));
    }

    public static int bearing(int x1, int y1, int x2, int y2) {
        return MathUtil.bearingDegrees(x2 - x1, y2 - y1);
    }

    /**
     * Smallest angle between two headings, from 0 to 180. Example: 10 and 350 give a clockwise
     * difference of 340, which becomes 20.
     */
    public static int angleBetween(int a, int b) {
        int d = clockwiseAngle(a, b);
        return d > 180 ? 360 - d : d;
    }

    public static int clockwiseAngle(int from, int to) {
        // Java's % keeps the sign of the dividend, so adding 360 before the second % maps the
        // result into 0..359. Example: from 90 to 10 gives -80, which becomes 280.
        return ((to - from) % 360 + 360) % 360;
    }

    private static int clamp(long v) {
        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
    }
}

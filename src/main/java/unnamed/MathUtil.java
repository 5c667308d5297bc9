/*
 * Static integer helpers: a floor square root, and a compass-style bearing computed without atan.
 */
package unnamed;

public final class MathUtil {

    /**
     * Finds the square root bit by bit, two bits of input per step, and returns the floor: 10
     * gives 3 and 16 gives 4. Zero and negatives return 0.
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        int r = 0;
        int bit = 1 << 30;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= r + bit) {
                value -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }

    // direction of (dx, dy) in degrees [0, 360), clockwise from the +y axis
    public static int bearingDegrees(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double ax = Math.abs((double) dx);
        double ay = Math.abs((double) dy);
        double r = ax < ay ? ax / ay : ay / ax;
        // Approximates atan(r) in degrees for r in [0, 1]: r = 0 gives 0 and r = 1 gives 45.
        // Example: dx = 1, dy = 0 gives r = 0, turned into 90 by the next step.
        double deg = 45.0 * r + 15.64 * r * (1.0 - r);
        if (ax > ay) {
            deg = 90.0 - deg;
        }
        if (dy < 0) {
            deg = 180.0 - deg;
        }
        if (dx < 0) {
            deg = 360.0 - deg;
        }
        // Rounds to the nearest degree, and % 360 folds 359.5 or more back to 0.
        return ((int) (deg + 0.5)) % 360;
    }
}

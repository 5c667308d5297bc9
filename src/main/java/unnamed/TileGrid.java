/*
 * Holds the view size and a growable list of integer x,y points; init and clear reset the count
 * but keep the arrays.
 */
package unnamed;

// the view area and the route ahead projected into it, in pixels
public final class TileGrid {
    int width;
    int height;
    int[] xs = new int[64];
    int[] ys = new int[64];
    int count;

    void init(int w, int h) {
        width = w;
        height = h;
        count = 0;
    }

    void add(int x, int y) {
        // When full, both arrays double together, so xs and ys always keep the same length: 64,
        // then 128, then 256.
        if (count == xs.length) {
            int[] nx = new int[count * 2];
            int[] ny = new int[count * 2];
            System.arraycopy(xs, 0, nx, 0, count);
            System.arraycopy(ys, 0, ny, 0, count);
            xs = nx;
            ys = ny;
        }
        xs[count] = x;
        ys[count++] = y;
    }

    void clear() {
        count = 0;
    }
}

/*
 * A growable point list on top of Path; reset only zeroes the size and keeps the arrays.
 */
package unnamed;

public class Cursor extends Path {

    public void reset() {
        size = 0;
    }

    public final void add(int x, int y) {
        // When full, both arrays grow by 8 slots and the existing points are copied over.
        if (size >= xs.length) {
            int[] nx = new int[size + 8];
            int[] ny = new int[size + 8];
            System.arraycopy(xs, 0, nx, 0, size);
            System.arraycopy(ys, 0, ny, 0, size);
            xs = nx;
            ys = ny;
        }
        xs[size] = x;
        ys[size] = y;
        size++;
    }
}

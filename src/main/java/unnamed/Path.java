/*
 * A polyline as parallel x and y arrays plus a used-point count.
 */
package unnamed;

public class Path {
    public static final int[] EMPTY = new int[0];
    public int[] xs = EMPTY;
    public int[] ys = EMPTY;
    public int size;
}

/*
 * Data for one route piece: its id, distance, start and end, and up to four connection flags, of
 * which count are in use. reset leaves the flags untouched.
 */
package unnamed;

public class Info {
    public int count;
    public boolean[] flags = new boolean[4];
    public int pieceId;
    public int distance;
    public int start;
    public int end;

    public void reset() {
        count = 0;
        pieceId = 0;
        distance = 0;
        start = 0;
        end = 0;
    }
}

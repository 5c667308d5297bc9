package unnamed;

public class Info {
    public int count;
    public boolean[] flags = new boolean[4];
    public int direction;
    public int distance;
    public int start;
    public int end;

    public void reset() {
        count = 0;
        direction = 0;
        distance = 0;
        start = 0;
        end = 0;
    }
}

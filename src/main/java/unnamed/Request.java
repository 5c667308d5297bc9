package unnamed;

// a planning request: mode is the fix state, position the distance to go where the plan starts
public class Request extends PositionFix {
    public int mode;
    public int position;
    public int direction = 1;

    public void reset() {
        clear();
        mode = 0;
        position = 0;
        direction = 1;
    }
}

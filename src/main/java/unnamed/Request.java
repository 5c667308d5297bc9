package unnamed;

// a planning request: the fix state and the distance to go where the plan starts
public class Request extends PositionFix {
    public int fixState;
    public int startDistance;
    public int direction = 1;

    public void reset() {
        clear();
        fixState = 0;
        startDistance = 0;
        direction = 1;
    }
}

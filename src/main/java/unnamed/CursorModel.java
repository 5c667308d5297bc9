package unnamed;

public class CursorModel {

    public int segment;
    public int count;
    public int routeId;
    public int first;

    public final void setRouteId(int id) {
        routeId = id;
    }
}

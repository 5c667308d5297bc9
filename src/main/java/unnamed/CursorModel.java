/*
 * A plain holder of cursor position fields, of which only routeId has a setter.
 */
package unnamed;

public class CursorModel {

    public int nextPiece;
    public int pointCount;
    public int routeId;
    public int first;

    public final void setRouteId(int id) {
        routeId = id;
    }
}

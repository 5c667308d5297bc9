/*
 * Holds the guidance state as public fields that other classes read and write directly, with no
 * locking of its own. The constructor resets the item model and clears the target fix, so target
 * starts in state 6 with unset coordinates. pause and resume work as a pair: pause closes any GPS
 * reader, and the next resume raises gpsChanged.
 */
package unnamed;

// Guidance state shared by the navigation thread, the controller and the views.
public class NavSession {

    public int state;
    public final RouteStore routes = new RouteStore();
    public final CursorModel routeState = new CursorModel();
    public GpsReader gps;
    public boolean gpsChanged = true;
    public boolean gpsReady;
    public final PositionFix lastFix = new PositionFix();
    public final PositionFix target = new PositionFix();
    public PositionFix lastPosition = new PositionFix();
    public PositionFix startPoint = new PositionFix();
    public int tick;
    public final Account tracker = new Account();
    public int staleCount, fixCount;
    public boolean clipsChanged;
    public int lastClipCount;
    public final int[] lastClips = new int[32];
    public final ItemModel item = new ItemModel();
    public boolean routeFlag;
    public int routeIndex;
    public long arrivalTime;
    public int zoom = 1;
    private boolean paused;

    public NavSession() {
        item.reset();
        target.clear();
    }

    public final int getZoom() {
        return zoom;
    }

    // releases the GPS source while the application is paused
    public final void pause() {
        paused = true;
        if (gps != null)
            gps.close();
    }

    /**
     * gpsChanged is raised only when a pause came first. A second resume in a row sees paused
     * already false and leaves the flag alone.
     */
    public final void resume() {
        if (paused)
            gpsChanged = true;
        paused = false;
    }
}

/*
 * Backs the trip details panel. onUpdate copies the session state into kind and fixes endTime to
 * the arrival time when kind first becomes 5. A matching press and release opens the instruction
 * list. The getters report route length, guidance, distance and a time estimate.
 */
package unnamed;

public class DetailController extends Panel {
    public Session session;
    public Decoder decoder;
    private int pressed = -1;

    public DetailController(int id, AppController app) {
        // The panel always registers as 300, whatever id is passed in.
        super(300, app);
        session = app.session;
        decoder = new Decoder(session.routes);
    }

    public final void onUpdate() {
        if (session.state == 5) {
            // endTime is set only on the change into kind 5, not on every later update.
            if (session.kind != 5) {
                session.endTime = session.arrivalTime;
            }
            session.kind = 5;
        } else {
            session.kind = session.state;
        }
    }

    public final void onPress(int id) {
        pressed = id;
    }

    // key 2 pressed and released on the same screen opens the instruction list
    public final void onRelease(int id) {
        if (pressed == id && session.routes.isReady()) {
            ((DataSource) listener.getScreen(AppController.LIST)).showRoute();
        }
        pressed = -1;
    }

    public final void back(int viewId) {
        navigate(viewId);
    }

    public final void navigate(int viewId) {
        listener.showPanel(viewId);
    }

    public final int getRouteLength() {
        return session.routes.getLength();
    }

    public final boolean isGuiding() {
        // Guiding means states 2 to 4 with a ready route.
        return session.state > 1 && session.state < 5 && session.routes.isReady();
    }

    public final int getDistanceToGo() {
        return session.target.distance;
    }

    public final int getSecondsToGo() {
        // Speeds of 20 or less fall back to 139; a distance of 1000 at speed 139 gives 1000 * 10 /
        // 139 = 71.
        int speed = session.target.speed > 20 ? session.target.speed : 139;
        return (int) (session.target.distance * 10L / speed);
    }
}

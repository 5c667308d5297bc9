package unnamed;

public class DetailController extends Panel {
    public Session session;
    // the instruction loader (panel 404) reads controller.renderer.decoderFactory
    public DetailController controller = this;
    public DetailController renderer = this;
    public Decoder decoderFactory;
    private int pressed = -1;

    public DetailController(int id, AppController app) {
        super(300, app);
        session = app.session;
        decoderFactory = new Decoder(session.routes);
    }

    public final void onUpdate() {
        if (session.state == 5) {
            if (session.kind != 5) {
                session.endTime = session.stateTime;
            }
            session.kind = 5;
        } else {
            session.kind = session.state;
        }
    }

    public final void editEntry(int id) {
        pressed = id;
    }

    // key 2 pressed and released on the same screen opens the instruction list
    public final void deleteEntry(int id) {
        if (pressed == id && session.routes.isReady()) {
            ((DataSource) listener.getScreen(AppController.LIST)).showRoute();
        }
        pressed = -1;
    }

    public final void onPress(int id) {
        editEntry(id);
    }

    public final void onRelease(int id) {
        deleteEntry(id);
    }

    public final void back(int viewId) {
        navigate(viewId);
    }

    public final void navigate(int viewId) {
        listener.showPanel(viewId);
    }

    public final int getSpeedLimit() {
        return session.routes.getLength();
    }

    public final boolean hasSpeed() {
        return session.state > 1 && session.state < 5 && session.routes.isReady();
    }

    public final int getCurrentSpeed() {
        return session.target.distance;
    }

    public final int getElapsedSeconds() {
        int speed = session.target.speed > 20 ? session.target.speed : 139;
        return (int) (session.target.distance * 10L / speed);
    }
}

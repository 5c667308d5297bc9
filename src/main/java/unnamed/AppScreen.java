package unnamed;

public final class AppScreen extends Panel implements Tickable, Sink, Provider, Lifecycle {
    private int state;
    private Node timer;

    public AppScreen(int id, AppController controller) {
        super(100, controller);
        new Account();
        timer = new AppTimer(99);
    }

    public final void tryAdvance() {
        Account account = new Account();
        AppController appCtrl = (AppController) super.listener;
        appCtrl.session.load(account);
        if (account.status == 1) {
            Packet packet = new ByteMessage((byte) 11);
            packet.user = account.name;
            packet.token = account.token;
            appCtrl.dispatch(packet);
        } else {
            if (appCtrl.device.getGPSReader().getStatus() == 2) {
                super.listener.showMessage(null, StringTable.getString(127), 1, -1);
            } else {
                super.listener.showMessage(null, StringTable.getString(120), 1, -1);
            }
            this.state = 11;
            ((AppController) super.listener).showScreen(this);
        }
    }

    public final void requestClose() {
        this.state = 4;
        ((AppController) super.listener).close(this);
    }

    public final void requestOpen() {
        this.state = 1;
        ((AppController) super.listener).open(this);
    }

    public final void requestRefresh() {
        this.state = 1;
        ((AppController) super.listener).showScreen(this);
    }

    public final void notifyListener() {
        this.state = 1;
        Handler panel = (Handler) ((AppController) super.listener).getScreen(601);
        panel.onRequest(this);
    }

    public final void runTask() {
        int screenId = 209;
        Command2 controller = (Command2) ((AppController) super.listener).getScreen(screenId);
        controller.execute();
    }

    public final void sendIfDebug() {
        if (!BuildFlags.testMode) return;
        short type = 212;
        super.listener.handleCommand(type);
    }

    public final void openDebugConnection() {
        if (!BuildFlags.testMode) return;
        int urlIndex = 4;
        AppController app = (AppController) super.listener;
        IDevice dev = app.device;
        String url = Settings.getSetting((short) urlIndex);
        String method = StringTable.getString(5);
        dev.makeURLConnection(url, method);
    }

    public final int getState() {
        return this.state;
    }

    public final int getLevel() {
        return this.state;
    }

    public final int getMaxItems() {
        return 0;
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onBatch(Packet[] packets, int length) {
    }

    public final void showHelp() {
        int mode = 1;
        ((AppController) super.listener).setMode(mode);
    }

    public final void showInfo() {
        int mode = 1;
        ((AppController) super.listener).setMode(mode);
    }

    public final String getTitle() {
        return null;
    }

    public final void tick() {
        boolean busy = true;
        super.listener.setBusy(busy);
        Timers.schedule(timer, this, 5000);
    }

    public final boolean handleKey(int key) {
        int screenId = 99;
        if (key != screenId) return true;
        Account account = new Account();
        AppController appCtrl = (AppController) super.listener;
        appCtrl.session.load(account);
        if (account.status == 1) {
            Packet credentials = new ByteMessage((byte) 11);
            credentials.user = account.name;
            credentials.token = account.token;
            this.state = 1;
            appCtrl.dispatch(credentials);
            return false;
        }
        return true;
    }

    public final void onEvent(Packet data) {
        if (this.state != 11) {
            AppController appCtrl = (AppController) super.listener;
            appCtrl.session.payload = data.getPayload();
            appCtrl.update(true, false);
        } else {
            ((AppController) super.listener).update(false, true);
            ((AppController) super.listener).dispatch(data);
        }
    }
}

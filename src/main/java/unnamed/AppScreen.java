/*
 * Runs actions for one screen by storing a numeric state code and then asking the shared listener
 * to show, open or close the screen. showMyLocation and onTimer both load an Account from the
 * listener's session. When its status is 1 they dispatch a REPORT packet carrying the account name
 * and token. tick sets the busy flag and schedules timer 99 back to this object, and onTimer
 * handles only that id. The state then decides what onEvent does with incoming packets: in state
 * 11 the packet is dispatched, otherwise its payload is stored on the session.
 */
package unnamed;

public final class AppScreen extends Panel implements Tickable, Sink, Provider, Lifecycle {
    private int state;
    private Node timer;

    public AppScreen(int id, AppController controller) {
        super(100, controller);
        // Id 99 is the only timer id that onTimer acts on.
        timer = new AppTimer(99);
    }

    /**
     * With a ready account (status 1) a report is sent at once. Otherwise one of two messages is
     * chosen by whether the GPS reader status is 2. State 11 is then set before the screen is
     * shown.
     */
    public final void showMyLocation() {
        Account account = new Account();
        super.listener.session.load(account);
        if (account.status == 1) {
            Packet packet = new ByteMessage(SummaryHost.REPORT);
            packet.user = account.name;
            packet.token = account.token;
            super.listener.dispatch(packet);
        } else {
            if (super.listener.device.getGPSReader().getStatus() == 2) {
                super.listener.showMessage(null, StringTable.getString(127), 1, -1);
            } else {
                super.listener.showMessage(null, StringTable.getString(120), 1, -1);
            }
            // State 11 makes onEvent dispatch the next packet instead of storing its payload.
            this.state = 11;
            super.listener.showScreen(this);
        }
    }

    public final void openAddressBook() {
        this.state = 4;
        super.listener.close(this);
    }

    public final void openInbox() {
        this.state = 1;
        super.listener.open(this);
    }

    public final void planRoute() {
        this.state = 1;
        super.listener.showScreen(this);
    }

    public final void searchPlaces() {
        this.state = 1;
        ((Handler) super.listener.getScreen(601)).openSearch(this);
    }

    public final void enterCode() {
        ((Command2) super.listener.getScreen(209)).execute();
    }

    public final void sendIfDebug() {
        if (!BuildFlags.testMode) return;
        super.listener.handleCommand(212);
    }

    public final void openDebugConnection() {
        if (!BuildFlags.testMode) return;
        super.listener.device.makeURLConnection(Settings.getSetting(4), StringTable.getString(5));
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
        super.listener.setMode(1);
    }

    public final void showInfo() {
        super.listener.setMode(1);
    }

    public final String getTitle() {
        return null;
    }

    /**
     * The busy flag is set before scheduling, so it is on while the 5000 delay runs.
     */
    public final void tick() {
        super.listener.setBusy(true);
        Timers.schedule(timer, this, 5000);
    }

    /**
     * Ids other than 99 return true untouched. False is returned only after credentials have been
     * dispatched.
     */
    public final boolean onTimer(int timerId) {
        if (timerId != 99) return true;
        Account account = new Account();
        super.listener.session.load(account);
        if (account.status == 1) {
            Packet credentials = new ByteMessage(SummaryHost.REPORT);
            credentials.user = account.name;
            credentials.token = account.token;
            // Setting state 1 before dispatching means a reply reaching onEvent is stored as the
            // session payload rather than forwarded.
            this.state = 1;
            super.listener.dispatch(credentials);
            return false;
        }
        return true;
    }

    public final void onEvent(Packet data) {
        if (this.state != 11) {
            super.listener.session.payload = data.getPayload();
            super.listener.update(true, false);
        } else {
            super.listener.update(false, true);
            super.listener.dispatch(data);
        }
    }
}

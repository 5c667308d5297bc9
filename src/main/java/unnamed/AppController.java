/*
 * Creates panels lazily by numeric id, builds a screen for each and keeps a back stack of shown
 * screens; getState is the id of the panel that owns the current screen. Requests run on their own
 * thread: a packet is posted over HTTP to the Server-URL property, and the reply goes to a Sink
 * while a failure goes to Prompts. Messages can carry an expiry that advance enforces. start waits
 * for the view, prepares the sound player, shows panel 100 and starts the NavigationThread;
 * ensure, repaintGuidance and showAlert act differently while the guidance view 400 is current.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class AppController extends Application {
    /**
     * Panel ids; SUPPORT has no panel of its own and shares panel 100, while HELP, MESSAGE, VALUE
     * and CHOICE each get their own GameHost.
     */
    static final int HELP = 617, MESSAGE = 620, VALUE = 189, CHOICE = 621, SUPPORT = 210, SETTINGS = 1,
            INPUT = 177, INBOX = 184, ITEM = 181, LIST = 179, STATUS = 192;

    /**
     * Set by the constructor; hasNewMessages reads it and sees null before any controller exists.
     */
    static AppController instance;

    public IDevice device;
    public BaseMidlet storage;
    private BaseMidlet midlet;
    private BlinkingCanvas view;
    /**
     * Panels keyed by Integer id, filled by getPanel and by idOf for panels it has not seen.
     */
    private Hashtable panels = new Hashtable();
    /**
     * Last screen built for each id; owners maps every screen to the panel it was built for.
     */
    private Hashtable screens = new Hashtable();
    private Hashtable owners = new Hashtable();
    private Hashtable commands = new Hashtable();
    /**
     * Earlier screens, newest last; the current screen is never in it.
     */
    private Vector history = new Vector();
    private Widget current;
    NavigationThread nav;
    private boolean busy, paused;
    private String pendingAlert;
    /**
     * Time after which advance closes the message box; 0 means it stays.
     */
    private long messageExpiry;
    private boolean soundReady;
    /**
     * True while a kind-3 message is shown, so a successful reply closes it.
     */
    private boolean progress;

    public AppController(BaseMidlet host, String appName) {
        midlet = host;
        device = host;
        storage = host;
        container = host;
        instance = this;
        Settings.title = appName;
        Prompts.init(this);
    }

    public void initialize(BlinkingCanvas view, LaunchParams params) {
        this.view = view;
        session = new Session();
        session.tracker.set(AppSettings.lastPosition); // the last known position until a fix comes
        getPanel(100);
    }

    public void start() {
        // Waits up to 5 s, 100 tries of 50 ms, for the view to get its Graphics, and stops early
        // once it has one.
        for (int i = 0; i < 100 && view.graphics == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        player(); // its thread waits for the first prompt before guidance can ask for one
        showPanel(100);
        try {
            nav = new NavigationThread(this, midlet);
            nav.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void stop() {
        if (nav != null) nav.stopAndWait();
        nav = null;
    }

    // the MIDlet paused (true) or started again (false)
    public void pauseApp(boolean pause) {
        setPaused(pause);
        // Before start has made the thread, only the paused flag changes.
        if (nav == null) return;
        if (pause) nav.pause();
        else nav.resumeGuidance();
    }

    public static boolean hasNewMessages() {
        // getPanel creates the inbox panel if needed; any message not yet opened makes this true.
        Object p = instance == null ? null : instance.getPanel(INBOX);
        MessageInfo[] m = p == null ? null : ((MessageController) p).getMessages();
        for (int i = 0; m != null && i < m.length; i++) {
            if (m[i] != null && !m[i].opened) return true;
        }
        return false;
    }

    final synchronized Panel getPanel(int id) {
        if (id == SUPPORT) id = 100;
        Integer key = new Integer(id);
        Panel p = (Panel) panels.get(key);
        if (p == null) {
            switch (id) {
                case 100: p = new AppScreen(id, this); break;
                case SETTINGS: p = new ActionHandler(id, this); break;
                case 300: p = new DetailController(id, this); break;
                case 400: p = new NavPanel(id, this); break;
                case 404: p = new ThreadedLoader(id, this); break;
                case 209: p = new Command2(id, this); break;
                case 601: p = new Handler(id, this); break;
                case 610: p = new SettingsModel(id, this); break;
                case HELP: case MESSAGE: case VALUE: case CHOICE: p = new GameHost(id, this); break;
                case INPUT: p = new InputController(id, this); break;
                case INBOX: p = new MessageController(id, this); break;
                case ITEM: p = new Model(id, this); break;
                case LIST: p = new DataSource(id, this); break;
                case STATUS: p = new SummaryHost(id, this); break;
                // An unknown id returns null uncached, and show then falls back to the SUPPORT
                // screen.
                default: return null;
            }
            panels.put(key, p);
        }
        return p;
    }

    /**
     * Reverse lookup by identity; a panel not yet known is added under its own id so getState can
     * find it.
     */
    private int idOf(Panel p) {
        for (Enumeration e = panels.keys(); e.hasMoreElements(); ) {
            Object k = e.nextElement();
            if (panels.get(k) == p) return ((Integer) k).intValue();
        }
        panels.put(new Integer(p.id), p);
        return p.id;
    }

    private synchronized Widget screenOf(int id, Panel p) {
        Integer key = new Integer(id);
        Widget w = (Widget) screens.get(key);
        // A cached screen built for another panel instance is rebuilt and replaces the cache
        // entry.
        if (w != null && owners.get(w) == p) return w;
        switch (id) {
            case 100: w = new MenuScreen3(id, p); break;
            case SUPPORT: w = new SupportScreen(id, p); break;
            case SETTINGS: w = new SettingsForm(id, p); break;
            case 300: w = new DetailForm(id, p); break;
            // The guidance screen comes from the NavPanel itself.
            case 400: w = ((NavPanel) p).getView(); break;
            case 601: w = new MenuScreen4(id, p); break;
            case 610: w = new SettingsScreen(id, p); break;
            case HELP: w = new MenuScreen(id, p); break;
            case MESSAGE: w = new TableScreen(id, p); break;
            case VALUE: w = new MenuScreen2(id, p); break;
            case CHOICE: w = new TextMenuScreen(id, p); break;
            case INPUT: w = new InputForm(id, p); break;
            case INBOX: w = new MessageMenu(id, p); break;
            case ITEM: w = new ItemPanel(id, p); break;
            case LIST: w = new ItemListScreen(id, p); break;
            case STATUS: w = new SummaryScreen(id, p); break;
            default: return null;
        }
        if (w != null) {
            screens.put(key, w);
            owners.put(w, p);
        }
        return w;
    }

    public final void showPanel(int id) {
        show(screenOf(id, getPanel(id)));
    }

    public synchronized void show(Widget w) {
        if (w == null) {
            showPanel(SUPPORT);
            return;
        }
        // A screen already on the stack unwinds it: that screen and everything after it are
        // removed. Otherwise the outgoing screen is pushed unless it is the same one or the
        // message box, so back never lands on a message. Example: stack [A, B] with C current;
        // show(A) empties the stack and makes A current.
        int i = history.indexOf(w);
        if (i >= 0) {
            history.setSize(i);
        } else if (current != null && current != w && current != screens.get(new Integer(MESSAGE))) {
            history.addElement(current);
        }
        current = w;
        view.setScreen(w);
    }

    public synchronized void goBack() {
        // An empty stack leaves everything as it is; back quits in that case instead.
        if (history.size() == 0) return;
        Widget w = (Widget) history.lastElement();
        history.removeElementAt(history.size() - 1);
        current = w;
        Widget.returning = true; // back to a screen the user left: not a fresh opening
        try {
            view.setScreen(w);
        } finally {
            Widget.returning = false;
        }
    }

    // Back from the first screen leaves the application.
    public void back() {
        if (history.size() == 0) quit(false);
        else goBack();
    }

    public void quit(boolean b) {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public void showScreen(Panel p) {
        if (p instanceof AppScreen) {
            // AppScreen state 1 leads to screen 601 and state 11 to the status screen, not to the
            // AppScreen's own screen.
            int state = ((AppScreen) p).getState();
            if (state == 1) {
                showPanel(601);
                return;
            }
            if (state == 11) {
                ((AppScreen) p).tick();
                showPanel(STATUS);
                return;
            }
        }
        int id = idOf(p);
        show(screenOf(id, p));
    }

    public void open(Panel p) {
        if (p instanceof AppScreen) {
            ((MessageController) getPanel(INBOX)).request(0, -1);
            showPanel(INBOX);
        } else showScreen(p);
    }

    public void close(Panel p) {
        if (p instanceof AppScreen) {
            ((Model) getPanel(ITEM)).openBook();
        } else if (current != null && owners.get(current) == p) {
            goBack();
        }
    }

    public Object getScreen(int id) {
        Object c = commands.get(new Integer(id));
        // A bound command wins over a panel with the same id; handleCommand acts only on commands.
        return c != null ? c : getPanel(id);
    }

    public void bind(int id, Command2 c) {
        commands.put(new Integer(id), c);
    }

    public void handleCommand(int cmd) {
        Object c = getScreen(cmd);
        if (c instanceof Command2) ((Command2) c).execute();
    }

    public ThreadedLoader getActiveTask() {
        return (ThreadedLoader) panels.get(new Integer(404));
    }

    public void showHelp(int topic, int variant) {
        GameHost help = (GameHost) getPanel(HELP);
        help.helpTopic = topic;
        help.helpVariant = variant;
        showPanel(HELP);
    }

    public void showMessage(String title, String text, int kind, int timeout) {
        GameHost box = (GameHost) getPanel(MESSAGE);
        box.text = text;
        // A positive timeout sets an expiry that advance checks; a zero or negative one leaves the
        // message until the user leaves it.
        progress = kind == 3;
        messageExpiry = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        showPanel(MESSAGE);
    }

    public void showAlert(String title, String text, int kind, int timeout) {
        showMessage(title, text, kind, timeout);
    }

    public void showMessage(int kind, String text) {
        showMessage(null, text, kind, -1);
    }

    public void setMode(int mode) {
        GlobalState.mode = mode;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void update(boolean done, boolean pending) {
        setBusy(pending);
        showPanel(STATUS);
    }

    public void dial(String number) {
        try {
            // If the platform refuses the tel: request, the number is shown as a message instead.
            midlet.platformRequest("tel:" + number);
        } catch (Exception e) {
            showMessage(null, number, 1, -1);
        }
    }

    public AppController getTextInput() {
        return this;
    }

    public void setText(String number) {
        dial(number);
    }

    public String describe(PlaceRecord p, boolean withTitle, int from, int to) {
        // The buffer starts with the title, empty without withTitle; parts from..to that are not
        // empty follow, with ", " only after existing text. Example: Home, Main St, empty
        // postcode, Town, withTitle true, 1..3 gives "Home, Main St, Town".
        String[] parts = {withTitle ? p.title : "", p.street, p.postcode, p.city};
        StringBuffer sb = new StringBuffer(parts[0]);
        for (int i = from; i <= to && i < parts.length; i++) {
            if (parts[i].length() > 0) sb.append(sb.length() > 0 ? ", " : "").append(parts[i]);
        }
        return sb.toString();
    }

    public long toLocalMillis(long t) {
        // The GMT time of day of t, in ms, goes to TimeZone.getOffset (era 1 is AD), so the local
        // offset, daylight saving included, matches that date. Example: in a +1 h zone, 12:00 GMT
        // returns t + 3600000.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date(t));
        int ms = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000
                + c.get(Calendar.MILLISECOND);
        return t + TimeZone.getDefault().getOffset(1, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_WEEK), ms);
    }

    public void dispatch(Packet p) {
        dispatch(p, (Sink) getPanel(100));
    }

    public void dispatch(final Packet p, final Sink to) {
        // send clears the busy flag on every path before it reports.
        setBusy(true);
        new Thread() {
            public void run() {
                send(p, to);
            }
        }.start();
    }

    private void send(Packet p, Sink to) {
        // -3 remains when the connection, the write or the HTTP status fails; after the reply
        // stream opens, -12 covers a failed read, and a negative first byte is taken as the
        // server's own code.
        int code = -3;
        Packet reply = null;
        HttpConnection c = null;
        try {
            c = (HttpConnection) midlet.makeURLConnection(midlet.getAppProperty("Server-URL"), HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/octet-stream");
            DataOutputStream out = c.openDataOutputStream();
            p.write(out, true);
            // Only the sign-in packet, matched by reference, gets the handset description after
            // its body.
            if (p == GpsRegistry.signIn) writeHandset(out);
            out.close();
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                DataInputStream in = c.openDataInputStream();
                code = -12;
                byte type = in.readByte();
                if (type < 0) {
                    code = type;
                } else {
                    // Type 13 is read as an EmptySegment, any other non-negative type as a
                    // ByteMessage of that type.
                    Packet r = type == 13 ? new EmptySegment() : new ByteMessage(type);
                    r.read(in, true, 0);
                    reply = r;
                }
                in.close();
            }
        } catch (Exception e) {
        }
        // Closing has its own try, so an error there cannot skip the reporting below.
        try {
            if (c != null) c.close();
        } catch (Exception e) {
        }
        setBusy(false);
        if (reply != null) {
            // On success a recorded failure of this same packet is cleared, and a progress message
            // still on top is closed before the sink gets the reply.
            if (GpsRegistry.failed == p) GpsRegistry.failed = null;
            if (progress && getState() == MESSAGE && history.size() > 0) goBack();
            to.onEvent(reply);
            return;
        }
        // The failed packet and its sink are kept in GpsRegistry; the generic error text is shown
        // only when Prompts.handleError returns false.
        GpsRegistry.failed = p;
        GpsRegistry.failedSink = to;
        if (!Prompts.handleError(code, null, p.getPayload())) {
            showMessage(null, Prompts.errorMessage((byte) code, StringTable.getString(29)), 1, -1);
        }
    }

    // the handset: its ids and TTS format as type/value pairs, then its type, firmware and name
    private void writeHandset(DataOutputStream out) throws IOException {
        // The count each device call returns decides how many of the four slots are sent, and both
        // groups reuse the same arrays.
        byte[] types = new byte[4];
        String[] values = new String[4];
        writePairs(out, types, values, device.fillUniqueIDs(types, values));
        writePairs(out, types, values, device.getTtsValues(types, values));
        String firmware = device.getFirmwareVersion();
        out.writeUTF(device.getHandsetType());
        out.writeUTF(firmware == null ? "" : firmware);
        out.writeUTF(device.getDeviceName());
    }

    private static void writePairs(DataOutputStream out, byte[] types, String[] values, int n) throws IOException {
        // A count byte, then each pair as a type byte and a UTF string.
        out.writeByte(n);
        for (int i = 0; i < n; i++) {
            out.writeByte(types[i]);
            out.writeUTF(values[i]);
        }
    }

    public Object acquire(int viewId) {
        return getPanel(viewId);
    }

    public boolean withSound(boolean flag) {
        return flag && AppSettings.soundEnabled;
    }

    public boolean isBusy() {
        return busy;
    }

    public int saveDirtySettings(int budgetMs) {
        // Returns how long the save took in ms, or 0 when no change is pending.
        if (!AppSettings.settingsDirty) return 0;
        long start = System.currentTimeMillis();
        AppSettings.saveSettings();
        return (int) (System.currentTimeMillis() - start);
    }

    public boolean repaintGuidance(int code) {
        // Repaints only while not paused and while the guidance view is current.
        if (paused || getState() != 400) return false;
        view.flushRepaint();
        return true;
    }

    public void showAlert(String title, String text, int type) {
        // Outside guidance the text is only stored, for showPendingAlert to show later.
        if (getState() == 400) showMessage(title, text, type, 3000);
        else pendingAlert = text;
    }

    public int getState() {
        // 0 when no screen is shown.
        Object p = current == null ? null : owners.get(current);
        return p == null ? 0 : idOf((Panel) p);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean ensure(int viewId) {
        int state = getState();
        if (state == viewId) return true;
        // Only a switch away from guidance to another view happens; a request for 400, or from any
        // other view, returns false and changes nothing.
        if (viewId == 400 || state != 400) return false;
        showPanel(viewId);
        return true;
    }

    public void refresh() {
        view.flushRepaint();
    }

    public void setView(int viewId) {
        showPanel(viewId);
    }

    public String pendingAlert() {
        return pendingAlert;
    }

    public void showPendingAlert(String text, Object listener) {
        pendingAlert = null;
        showMessage(null, text, 2, 3000);
    }

    public void advance() {
        // An expired message box closes only while it is still the current screen.
        if (messageExpiry != 0 && System.currentTimeMillis() > messageExpiry && getState() == MESSAGE) {
            messageExpiry = 0;
            goBack();
        }
        Widget w = current;
        // w is read after any goBack above, so the screen refreshed is the one now showing.
        if (getState() == STATUS || getState() == 400) {
            w.update();
            w.updateView();
        }
        if (getState() == 300) ((DetailForm) w).refreshDetails();
    }

    private SoundPlayer player() {
        SoundPlayer sp = device.getSoundPlayer();
        // The data source is attached once, by the first call that finds a player.
        if (sp != null && !soundReady) {
            sp.setDataSource(new ResourceCache(device.getStoreManager()));
            soundReady = true;
        }
        return sp;
    }

    public boolean canPlaySound() {
        SoundPlayer sp = player();
        return sp != null && sp.isReady();
    }

    public void playClips(int[] clips, int count, int durationMs) {
        SoundPlayer sp = player();
        // the Voice prompts row: bit 8 of the option mask
        if (sp != null && (AppSettings.optionMask & 8) != 0) sp.play(clips, count);
    }
}

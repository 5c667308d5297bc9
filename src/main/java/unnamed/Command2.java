package unnamed;

// Command 209 ("enter code"): asks for the activation code and sends it to the server; after a refusal with -61 it
// signs in and re-sends the refused request instead.
public class Command2 extends Panel implements Runnable {
    static final int CODE = 209;

    private LoginAction action;
    private boolean enabled = true;
    private GameHost entry;

    public Command2(int id, AppController app) {
        super(id, app);
    }

    public void setAction(LoginAction action) {
        this.action = action;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void execute() {
        if (action == null) {
            entry = (GameHost) listener.getScreen(AppController.VALUE);
            entry.currentValue = "";
            entry.target = this;
            listener.showPanel(AppController.VALUE);
        } else if (enabled) {
            entry = null;
            new Thread(this).start();
        }
    }

    // The value entry's answer: a code is sent, an empty one gives up. The server's refusal is shown as its error.
    public void run() {
        if (entry != null) {
            String code = entry.choice == 0 ? entry.currentValue.trim() : "";
            entry = null;
            if (code.length() == 0) return;
            PlaceRecord r = new PlaceRecord();
            r.title = code;
            listener.dispatch(new ByteMessage(CODE, new Payload().add(r)));
            return;
        }
        // The sign-in form blocks until it is answered, so it runs off the key thread.
        LoginAction pending = action;
        action = null;
        GpsRegistry.authenticated = false;
        if (pending != null) Prompts.handleError(-4, pending.item, pending.payload);
        else Prompts.handleError(-4, null, null);
    }
}

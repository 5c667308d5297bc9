package unnamed;

// Command 209 ("enter code"): re-sends the request the server refused (-61) after the user signs in.
public class Command2 extends Panel implements Runnable {

    private okBtnActi action;
    private boolean enabled = true;

    public Command2(int id, AppController app) {
        super(id, app);
    }

    public void setAction(okBtnActi action) {
        this.action = action;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void execute() {
        if (enabled) new Thread(this).start();
    }

    // The sign-in form blocks until it is answered, so it runs off the key thread.
    public void run() {
        okBtnActi pending = action;
        action = null;
        GpsRegistry.authenticated = false;
        if (pending != null) Prompts.handleError(-4, pending.item, pending.payload);
        else Prompts.handleError(-4, null, null);
    }
}

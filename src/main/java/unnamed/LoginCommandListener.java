/*
 * Handles the three commands of a credentials dialog. OK copies both text fields into
 * GpsRegistry's static userName and password, returns the display to the previous screen, shows a
 * status message and wakes a thread waiting on the shared lock. Cancel clears GpsRegistry.failed,
 * returns to the previous screen and wakes the waiter the same way. Exit only clears the
 * application's busy flag. The waiting thread must be in wait on this same lock object, or the
 * notify is lost.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * LoginCommandListener — account credential dialog listener.
 * Saves userName + password to GpsRegistry and signals the waiting thread via notify.
 */
final class LoginCommandListener implements CommandListener {

    private final Command okCommand;
    private final TextField userField;
    private final TextField passField;
    private final Object lock;
    private final DeviceHost device;
    private final Displayable previous;
    private final Command cancelCommand;
    private final Command exitCommand;

    LoginCommandListener(Command okCommand, TextField userField, TextField passField, Object lock,
                         DeviceHost device, Displayable previous, Command cancelCommand,
                         Command exitCommand) {
        this.okCommand = okCommand;
        this.userField = userField;
        this.passField = passField;
        this.lock = lock;
        this.device = device;
        this.previous = previous;
        this.cancelCommand = cancelCommand;
        this.exitCommand = exitCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Both fields are stored before the notify. Releasing the monitor afterwards makes
            // these writes visible to the thread that wakes on lock.
            GpsRegistry.userName = userField.getString();
            GpsRegistry.password = passField.getString();
            Display.getDisplay(device).setCurrent(previous);
            Prompts.getApplication().showMessage(3, StringTable.getString(360));
            // the request goes again once "Signing in..." is up, so its answer replaces it
            synchronized (lock) {
                // notify wakes one thread waiting on lock; if no thread is waiting yet, the signal
                // has no effect.
                lock.notify();
            }
        } else if (command == cancelCommand) {
            // failed is cleared before the notify, so the woken thread already sees it as null.
            GpsRegistry.failed = null;
            Display.getDisplay(device).setCurrent(previous);
            synchronized (lock) {
                lock.notify();
            }
        } else if (command == exitCommand) {
            // Exit neither changes the screen nor notifies lock.
            Prompts.getApplication().setBusy(false);
        }
    }
}

/*
 * Runs a loop on its own thread that calls DeviceControl.setLights(0,100) every five seconds until
 * the volatile stopped flag is set; the midlet creates and starts the thread stored in t.
 */
package midlet;

import com.nokia.mid.ui.DeviceControl;

/**
 * Keeps the display lights on while running.
 */
final class BacklightController implements Runnable {
    Thread t;

    volatile boolean stopped;

    BacklightController(SonyEr midlet) {
        Runtime.getRuntime();
    }

    public final void run() {
        while (!stopped) {
            try {
                DeviceControl.setLights(0,100);
                Thread.sleep(5000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}

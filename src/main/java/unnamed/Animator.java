/*
 * start arms a repeating TimerTask that only sets the volatile due flag and asks for a repaint;
 * step then clears the flag and sends the stored key to the target, ending the repeat when the
 * target is not Scrollable or handleKey returns a negative value. finish also cancels the Timer
 * thread.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

// Key repeat for held UP/DOWN keys: a timer marks a repeat as due, the render thread performs it between frames.
public class Animator {

    boolean running;
    Widget target;
    private final BlinkingCanvas canvas;
    private Timer timer;
    private TimerTask task;
    private int key;
    private volatile boolean due;

    public Animator(BlinkingCanvas canvas) {
        this.canvas = canvas;
    }

    void start(int key, int delayMs, int periodMs) {
        // Cancelling first keeps at most one task scheduled.
        stop();
        this.key = key;
        running = true;
        if (timer == null) timer = new Timer();
        task = new TimerTask() {
            public void run() {
                due = true;
                canvas.flushRepaint();
            }
        };
        timer.schedule(task, delayMs, periodMs);
    }

    void stop() {
        if (task != null) task.cancel();
        task = null;
        running = false;
        due = false;
    }

    void step() {
        if (!due) return;
        due = false;
        if (!(target instanceof Scrollable) || ((Scrollable) target).handleKey(key) < 0) stop();
    }

    void finish() {
        stop();
        if (timer != null) timer.cancel();
        timer = null;
    }
}

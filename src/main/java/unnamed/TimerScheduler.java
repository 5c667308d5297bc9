/*
 * Schedules a BlinkTimer on the shared timer queue, making a new one when none is passed.
 */
package unnamed;

final class TimerScheduler extends Timers {

    static BlinkTimer schedule(BlinkTimer node, Lifecycle listener, int delayMs) {
        return (BlinkTimer) Timers.schedule(node == null ? new BlinkTimer() : node, listener, delayMs);
    }
}

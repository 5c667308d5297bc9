/*
 * Abstract contract for a navigation host: views by id, busy and pause state, sound clips, alerts,
 * settings saving and guidance repaint. It also carries a shared session field. No behaviour is
 * implemented here.
 */
package unnamed;

public abstract class NavContext {
    public Session session;

    public abstract Object acquire(int viewId);

    public abstract boolean withSound(boolean flag);

    public abstract boolean isBusy();

    public abstract int saveDirtySettings(int budgetMs);

    public abstract boolean repaintGuidance(int code);

    public abstract void showAlert(String title, String text, int type);

    public abstract int getState();

    public abstract void setPaused(boolean paused);

    public abstract boolean ensure(int viewId);

    public abstract void refresh();

    public abstract void setView(int viewId);

    public abstract String pendingAlert();

    public abstract void showPendingAlert(String text, Object listener);

    public abstract void advance();

    public abstract boolean canPlaySound();

    public abstract void playClips(int[] clips, int count, int durationMs);
}

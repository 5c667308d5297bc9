package unnamed;

public abstract class NavContext {
    public Session session;

    public abstract Object acquire(int viewId);

    public abstract boolean getFlag(boolean flag);

    public abstract boolean isBusy();

    public abstract int sleepStep(int budgetMs);

    public abstract boolean toggle(int code);

    public abstract void showAlert(String title, String text, int type);

    public abstract int getState();

    public abstract void setPaused(boolean paused);

    public abstract boolean ensure(int viewId);

    public abstract void refresh();

    public abstract void setView(int viewId);

    public abstract String pendingName();

    public abstract void handle(String name, Object listener);

    public abstract void advance();

    public abstract boolean hasSpace();

    public abstract void write(int[] clips, int count, int durationMs);
}

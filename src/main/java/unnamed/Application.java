/*
 * Abstract NavContext base adding a container and the screen, task, message and busy operations
 * that AppController supplies.
 */
package unnamed;

public abstract class Application extends NavContext {
    public Container container;

    public abstract Object getScreen(int id);

    public abstract ThreadedLoader getActiveTask();

    public abstract void show(Widget w);

    public abstract void showMessage(int kind, String text);

    public abstract void setBusy(boolean busy);
}

/*
 * Abstract base holding a public numeric id and the AppController it reports to, with an empty
 * onUpdate hook.
 */
package unnamed;

public abstract class Panel {
    
    public int id;
    protected AppController listener;
    
    public Panel(int id, AppController listener) {
        this.id = id;
        this.listener = listener;
    }
    
    public void onUpdate() { }

}

package unnamed;

public abstract class Panel {
    
    public int type;
    protected AppController listener;
    
    public Panel(int type, AppController listener) {
        this.type = type;
        this.listener = listener;
    }
    
    public void onUpdate() { }

}

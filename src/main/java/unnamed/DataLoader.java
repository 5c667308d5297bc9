package unnamed;

import java.io.InputStream;

// A named set of resources (images, sounds) whose streams are opened by path or by id.
public abstract class DataLoader {
    protected final RecordStoreManager manager;
    protected String loader;
    protected Object data;

    public DataLoader(RecordStoreManager manager) {
        this.manager = manager;
    }

    public abstract InputStream getStream(String path);

    public abstract InputStream getStream(int id);
}

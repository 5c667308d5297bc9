package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

// One entry of a resource pack: length bytes at offset in data; offset -1 means no data.
public class PackEntry {
    public int offset = -1;
    private byte[] data;
    private int length;

    public PackEntry(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = data == null ? -1 : offset;
        this.length = length;
    }

    public InputStream openStream() {
        return offset == -1 ? null : new ByteArrayInputStream(data, offset, length);
    }
}

import java.io.IOException;
import java.io.InputStream;

import unnamed.MultiStreamSource;

// The clip source the sound player loads by name: reads the clips one after another.
public class go extends MultiStreamSource {
    public int read() throws IOException {
        for (InputStream in = current(); in != null; in = next() ? current() : null) {
            int b = in.read();
            if (b >= 0) return b;
        }
        return -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        for (InputStream in = current(); in != null; in = next() ? current() : null) {
            int n = in.read(b, off, len);
            if (n > 0) return n;
        }
        return -1;
    }
}

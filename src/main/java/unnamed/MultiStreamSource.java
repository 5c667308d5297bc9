package unnamed;

import java.io.IOException;
import java.io.InputStream;

// One input stream over several clips played in a row (missing clips are skipped); the player class reads it.
public abstract class MultiStreamSource extends InputStream {
    private InputStream[] streams;
    private int index;

    public void setStreams(InputStream[] s) {
        streams = s;
        index = 0;
    }

    // the stream being read, or null at the end of the last one
    protected final InputStream current() {
        while (streams != null && index < streams.length && streams[index] == null) index++;
        return streams != null && index < streams.length ? streams[index] : null;
    }

    // moves on after the current stream ended; false at the end of the last one
    protected final boolean next() {
        index++;
        return current() != null;
    }

    public int available() throws IOException {
        InputStream in = current();
        return in == null ? 0 : in.available();
    }
}

/*
 * Abstract base for messages carrying a type byte plus user and token strings. Subclasses define
 * serialisation, comparison and payload access, and reset returns both strings to empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Packet {
    public byte type;
    public String user = "";
    public String token = "";

    public void reset() {
        user = "";
        token = "";
    }

    public abstract void write(DataOutputStream out, boolean typed) throws IOException;

    public abstract void read(DataInputStream in, boolean hasVersion, int version) throws IOException;

    public abstract boolean contentEquals(Packet other);

    public abstract Payload getPayload();
}

/*
 * A type-13 Packet with no content: it writes its type byte only when typed is set, reads nothing
 * and equals any other EmptySegment.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EmptySegment extends Packet {

    public EmptySegment() {
        type = 13;
    }

    public final void write(DataOutputStream out, boolean typed) throws IOException {
        if (typed) {
            out.writeByte(type);
        }
    }

    public final void read(DataInputStream in, boolean hasVersion, int version) {
    }

    public final boolean contentEquals(Packet other) {
        return other instanceof EmptySegment;
    }

    /**
     * Each call yields a new empty Payload.
     */
    public final Payload getPayload() {
        return new Payload();
    }
}

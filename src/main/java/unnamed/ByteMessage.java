/*
 * A Packet carrying opaque bytes plus the user name and password from GpsRegistry, with null
 * credentials stored as empty strings. For the REPORT type the typed constructor also encodes the
 * tracker account's position. write emits the type, user, token, length and bytes. read takes the
 * same fields minus the type. getPayload decodes the bytes back into a Payload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteMessage extends Packet {
    public byte[] data = new byte[0];

    public ByteMessage() {
    }

    public ByteMessage(byte type) {
        this.type = type;
        user = GpsRegistry.userName == null ? "" : GpsRegistry.userName;
        token = GpsRegistry.password == null ? "" : GpsRegistry.password;
        if (type == SummaryHost.REPORT && AppController.instance != null && AppController.instance.session != null) {
            Account at = AppController.instance.session.tracker;
            data = SummaryHost.position(at.lat, at.lon).toBytes();
        }
    }

    public ByteMessage(int type, Payload body) {
        // Credentials, and for REPORT the position, are set first; the body's bytes then replace
        // that data.
        this((byte) type);
        data = body.toBytes();
    }

    public final void reset() {
        super.reset();
        data = new byte[0];
    }

    /**
     * The typed flag is ignored: the type byte is written every time.
     */
    public final void write(DataOutputStream out, boolean typed) throws IOException {
        out.writeByte(type);
        out.writeUTF(user);
        out.writeUTF(token);
        out.writeInt(data.length);
        out.write(data);
    }

    public final void read(DataInputStream in, boolean hasVersion, int version) throws IOException {
        user = in.readUTF();
        token = in.readUTF();
        // The int prefix sizes the array; readFully throws if the stream ends before that many
        // bytes.
        data = new byte[in.readInt()];
        in.readFully(data);
    }

    public final boolean contentEquals(Packet other) {
        // Equal only to another ByteMessage with the same type and credentials and byte-for-byte
        // identical data.
        if (!(other instanceof ByteMessage) || other.type != type || !user.equals(other.user) || !token.equals(other.token)) {
            return false;
        }
        byte[] b = ((ByteMessage) other).data;
        if (b.length != data.length) {
            return false;
        }
        for (int i = 0; i < b.length; ++i) {
            if (b[i] != data[i]) {
                return false;
            }
        }
        return true;
    }

    public final Payload getPayload() {
        Payload payload = new Payload();
        try {
            payload.read(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            // Bytes that fail to decode give null rather than an exception.
            return null;
        }
        return payload;
    }
}

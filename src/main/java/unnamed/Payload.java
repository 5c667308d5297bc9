/*
 * An ordered list of Item2 records. It serialises as a short count, then for each record a type
 * byte, a flags byte and the record's own data; read rebuilds the list from that layout.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Payload {
    public Vector items = new Vector();

    public final Payload add(Item2 item) {
        items.addElement(item);
        return this;
    }

    public final Item2 get(int typeId, int n) {
        for (int i = 0; i < items.size(); ++i) {
            Item2 item = (Item2) items.elementAt(i);
            // n is decremented only on records of the requested type. For example, n 1 returns the
            // second matching record, or null if there are fewer.
            if (item.getTypeId() == typeId && n-- == 0) {
                return item;
            }
        }
        return null;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeShort(items.size());
        for (int i = 0; i < items.size(); ++i) {
            Item2 item = (Item2) items.elementAt(i);
            out.writeByte(item.getTypeId());
            out.writeByte(item.getFlags());
            item.writeTo(out);
        }
    }

    public final void read(DataInputStream in) throws IOException {
        items.removeAllElements();
        for (int n = in.readUnsignedShort(); n > 0; --n) {
            Item2 item = Item2.create(in.readByte());
            // The flags byte is read and discarded.
            in.readByte();
            // An unknown type aborts the read with an IOException, leaving the records read so far
            // in the list.
            if (item == null) {
                throw new IOException("record type");
            }
            item.read(in);
            items.addElement(item);
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }
}

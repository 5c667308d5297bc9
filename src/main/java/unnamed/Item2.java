/*
 * Base for typed payload records. Each has a type id and a subtype that also serves as its flags,
 * and reads and writes its own fields on data streams. create returns an empty record for type ids
 * 2, 10 and 16, and null for any other.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Item2 {

    public abstract byte getTypeId();

    public byte getFlags() {
        return getSubtype();
    }

    public byte getSubtype() {
        return 0;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        write(out);
    }

    /**
     * The default writes nothing.
     */
    public void write(DataOutputStream out) throws IOException {
    }

    public abstract void read(DataInputStream in) throws IOException;

    public static Item2 create(int typeId) {
        switch (typeId) {
            case 2:
                return new PlaceRecord();
            case 10:
                return new IntPairRecord();
            case 16:
                return new RecordData();
            default:
                return null;
        }
    }
}

/*
 * Record holding two ints, written by writeTo as xValue then yValue, each a big-endian 32-bit
 * value from DataOutputStream, and read back in the same order; it reports type id 10 and flags 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntPairRecord extends Item2 {

    // Payload: two int values.
    public int xValue = Integer.MIN_VALUE;
    public int yValue = Integer.MIN_VALUE;

    @Override
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(xValue);
        out.writeInt(yValue);
    }

    /**
     * Must read the fields in the same order writeTo wrote them.
     */
    public final void read(DataInputStream in) throws IOException {
        xValue = in.readInt();
        yValue = in.readInt();
    }

    @Override
    public final byte getTypeId() {
        return 10;
    }

    @Override
    public final byte getFlags() {
        return 0;
    }
}

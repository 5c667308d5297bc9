/*
 * Holds a record of type id 16, subtype 0, made of a version byte, three count bytes, a run of
 * longs and two arrays of Profile. write emits the version, longCount, dataCount and itemCount,
 * then that many longs, data profiles and item profiles. read consumes them in exactly the same
 * order. reset empties the record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordData
        extends Item2 {
    public byte majorVersion;
    public byte longCount;
    public byte dataCount;
    public byte itemCount;
    public long[] longBuffer;
    /**
     * longs is neither written nor read by this class.
     */
    public long[] longs;
    public Profile[] items;
    public Profile[] dataItems;

    public RecordData() {
        super();
        this.reset();
    }

    public final byte getTypeId() {
        return 16;
    }

    public final byte getSubtype() {
        return 0;
    }

    /**
     * Each array must hold at least as many entries as its count, or the loops throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(this.majorVersion);
        stream.writeByte(this.longCount);
        stream.writeByte(this.dataCount);
        stream.writeByte(this.itemCount);
        for (int i = 0; i < this.longCount; ++i) {
            stream.writeLong(this.longBuffer[i]);
        }
        for (int i = 0; i < this.dataCount; ++i) {
            this.dataItems[i].write(stream, false);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            this.items[i].write(stream, false);
        }
    }

    /**
     * Arrays are sized exactly to the counts read. A count byte above 127 reads as negative, and
     * the array allocation then throws NegativeArraySizeException.
     */
    public final void read(DataInputStream stream) throws IOException {
        this.majorVersion = stream.readByte();
        this.longCount = stream.readByte();
        this.dataCount = stream.readByte();
        this.itemCount = stream.readByte();
        this.longBuffer = new long[this.longCount];
        for (int i = 0; i < this.longCount; ++i) {
            this.longBuffer[i] = stream.readLong();
        }
        this.dataItems = readProfiles(stream, this.dataCount);
        this.items = readProfiles(stream, this.itemCount);
    }

    private static Profile[] readProfiles(DataInputStream stream, int n) throws IOException {
        Profile[] profiles = new Profile[n];
        for (int i = 0; i < n; ++i) {
            profiles[i] = new Profile();
            profiles[i].read(stream, false);
        }
        return profiles;
    }

    /**
     * After reset, write emits only majorVersion, which reset leaves unchanged, and three zero
     * bytes.
     */
    public final void reset() {
        this.longBuffer = new long[1];
        this.items = new Profile[1];
        this.dataItems = new Profile[1];
        this.longs = new long[1];
        this.longCount = 0;
        this.itemCount = 0;
        this.dataCount = 0;
    }
}

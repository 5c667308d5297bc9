/*
 * An Item2 that reports its record type as its type id and its record version as its flags.
 */
package unnamed;

public abstract class StorableItem extends Item2 {

    public abstract byte getRecordType();

    public abstract byte getRecordVersion();

    public byte getTypeId() {
        return getRecordType();
    }

    public byte getFlags() {
        return getRecordVersion();
    }
}

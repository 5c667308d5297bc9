/*
 * Holds a named record with author, notes and timestamp plus a Packet payload, and moves it to and
 * from data streams. write() and read() take a flag that selects the versioned layout, and read()
 * replaces the payload with a new object chosen by the type byte it finds. equals() compares every
 * field, the payload through contentEquals().
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Profile
{
  public long timestamp;
  public String name;
  public String author;
  public String notes;
  public Packet packet;

  public Profile() {
    packet = new ByteMessage();
    reset();
  }

  public final void reset() {
    packet.reset();
    timestamp = 0L;
    name = "";
    author = "";
    notes = "";
  }

  public final void write(DataOutputStream os, boolean withVersion) throws IOException
  {
    if (withVersion) {
      os.writeInt(2);
    }
    os.writeLong(timestamp);
    os.writeUTF(name);
    os.writeUTF(author);
    os.writeUTF(notes);
    if (!withVersion) {
      os.writeByte(packet.type);
    }
    packet.write(os, withVersion);
  }

  public final void read(DataInputStream is, boolean hasVersion)
    throws IOException
  {
    // Version 1 records carry no timestamp.
    boolean hasTimestamp = true;
    // Only version 1 is treated specially; any other number, such as the 2 that write() emits, is
    // followed by a timestamp. Without the flag no version int is read and a timestamp is still
    // expected.
    if (hasVersion && is.readInt() == 1) {
      hasTimestamp = false;
    }
    if (hasTimestamp) {
      timestamp = is.readLong();
    }
    name = is.readUTF();
    author = is.readUTF();
    notes = is.readUTF();

    byte segmentType = is.readByte();

    if(segmentType == 13) {
      packet = new EmptySegment();
    } else {
      if (!hasVersion) {
        is.readByte();
      }

      packet = new ByteMessage(segmentType);
    }

    packet.read(is, hasVersion, 0);
  }

  public final String toString() {
    return name;
  }

  public final boolean equals(Object obj) {
    boolean eq = true;
    try
    {
      // A failed cast yields false instead of an exception; a null argument casts without error
      // and is caught by the null check.
      Profile p = (Profile)obj;
      if ((p == null) || (timestamp != p.timestamp) || (!(name.equals(p.name))) || (!(author.equals(p.author))) || 
        (!(notes.equals(p.notes))) || 
        (!(packet.contentEquals(p.packet)))) eq = false;
    }
    catch (ClassCastException e)
    {
      eq = false;
    }
    return eq;
  }
}

/*
 * Place entry holding name, address and contact strings, a category, a distance and coordinates,
 * reported as record type 2, version 3. write and read move the fields in one fixed order, and
 * format and getAddress build display text from them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlaceRecord extends StorableItem
{
    public int category = 0;
    public int distance = 0;
    public String title = "";
    public String street = "";
    public String city = "";
    public String postcode = "";
    public String phone = "";
    public String fax = "";
    public String email = "";
    public String website = "";
    public String notes = "";
    public int latitude, longitude;
    public int code;
    public boolean visited = false;

    public PlaceRecord()
    {
        // Both coordinates start at Integer.MIN_VALUE until read or assigned.
        latitude = Integer.MIN_VALUE;
        longitude = Integer.MIN_VALUE;
    }


    /**
     * The stream order differs from the field order (postcode before street, longitude before
     * latitude), and read must follow it exactly.
     */
    public final void write(DataOutputStream out)     throws IOException
    {
        out.writeInt(category);
        out.writeInt(distance);

        out.writeUTF(title);
        out.writeUTF(postcode);
        out.writeUTF(street);
        out.writeUTF(city);
        out.writeUTF(phone);
        out.writeUTF(fax);
        out.writeUTF(email);
        out.writeUTF(website);
        out.writeUTF(notes);
        out.writeInt(longitude);
        out.writeInt(latitude);
        out.writeBoolean(visited);
    }

    public final void read(DataInputStream in) throws IOException
    {
        category = in.readInt();
        distance = in.readInt();
        title = in.readUTF();
        postcode = in.readUTF();
        street = in.readUTF();
        city = in.readUTF();
        phone = in.readUTF();
        fax = in.readUTF();
        email = in.readUTF();
        website = in.readUTF();
        notes = in.readUTF();
        longitude = in.readInt();
        latitude = in.readInt();
        visited = in.readBoolean();
    }

    /**
     * Joins the non-empty street, postcode and city with ", " after the optional title, e.g. title
     * "Cafe", street "Main St", city "Paris" gives "Cafe, Main St, Paris"; if everything is empty,
     * the title is returned.
     */
    public final String format(boolean withTitle)
    {
        StringBuffer sb = new StringBuffer(withTitle ? title : "");
        String[] parts = {street, postcode, city};
        for (int i = 0; i < 3; ++i) {
            if (parts[i].length() > 0) {
                sb.append(sb.length() > 0 ? ", " : "").append(parts[i]);
            }
        }
        return sb.length() > 0 ? sb.toString() : title;
    }

    public final String getAddress(boolean full)
    {
        // Without full, a non-empty email is returned in place of the formatted address.
        return email.length() > 0 && !full ? email : format(true);
    }

    public final byte getRecordType()
    {
        return 2;
    }

    public final byte getRecordVersion()
    {
        return 3;
    }
}

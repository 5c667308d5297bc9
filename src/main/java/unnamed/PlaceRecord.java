package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class PlaceRecord extends StorableItem
{
    public int category = 0;
    public int rank = 0;
    public String title = "";
    public String street = "";
    public String city = "";
    public String postcode = "";
    public String phone = "";
    public String fax = "";
    public String email = "";
    public String website = "";
    public String notes = "";
    private int latitude, longitude;
    public boolean visited = false;

    public PlaceRecord()
    {
        latitude = Integer.MIN_VALUE;
        longitude = Integer.MIN_VALUE;
    }


    public final void write(DataOutputStream dataoutputstream)     throws IOException
    {
        dataoutputstream.writeInt(category);
        dataoutputstream.writeInt(rank);

        dataoutputstream.writeUTF(title);
        dataoutputstream.writeUTF(postcode);
        dataoutputstream.writeUTF(street);
        dataoutputstream.writeUTF(city);
        dataoutputstream.writeUTF(phone);
        dataoutputstream.writeUTF(fax);
        dataoutputstream.writeUTF(email);
        dataoutputstream.writeUTF(website);
        dataoutputstream.writeUTF(notes);
        dataoutputstream.writeInt(longitude);
        dataoutputstream.writeInt(latitude);
        dataoutputstream.writeBoolean(visited);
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

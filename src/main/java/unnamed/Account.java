package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Account {
    public int status;
    public String name = "";
    public String token = "";
    public int lat = Integer.MIN_VALUE;
    public int lon = Integer.MIN_VALUE;
    public int duration = -1;
    public int heading = -1;
    public int speed = Integer.MIN_VALUE;
    public int size = -1;
    public int count = -1;
    // stored form of the last position (settings key 26): id/type = lat/lon, flags = heading
    public int id;
    public int type;
    public int flags;
    public int limit;
    public long timestamp;
    public int checksum;

    public final void read(DataInputStream in) throws IOException {
        id = in.readInt();
        type = in.readInt();
        status = in.readInt();
        flags = in.readInt();
        count = in.readInt();
        limit = in.readInt();
        timestamp = in.readLong();
        checksum = in.readInt();
        if (status == 1 && checksum == (id ^ type ^ flags)) {
            lat = id;
            lon = type;
            heading = flags;
        } else {
            status = 0;
        }
    }

    public final void set(Account a) {
        status = a.status;
        lat = a.lat;
        lon = a.lon;
        duration = a.duration;
        heading = a.heading;
        speed = a.speed;
        size = a.size;
        count = a.count;
        timestamp = a.timestamp;
        id = lat;
        type = lon;
        flags = heading;
        checksum = id ^ type ^ flags;
    }

    public final void update(PositionFix fix) {
        status = 1;
        lat = fix.lat;
        lon = fix.lon;
        heading = fix.course;
        size = fix.speed;
        speed = fix.altitude;
        count = fix.satellites;
        timestamp = fix.timestamp;
        duration = (int) (fix.utcTime % 86400000L);
    }
}

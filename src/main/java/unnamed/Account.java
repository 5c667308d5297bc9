/*
 * Holds one position record: live fields, where MIN_VALUE or -1 means unknown, and a stored copy
 * guarded by an XOR checksum. read restores the stored copy and adopts it as live, set copies
 * another record and re-seals its stored copy, and update takes a fresh PositionFix.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Account {
    public int status;
    public String name = "";
    public String token = "";
    public int lat = Integer.MIN_VALUE;
    public int lon = Integer.MIN_VALUE;
    public int timeOfDay = -1;
    public int heading = -1;
    public int altitude = Integer.MIN_VALUE;
    public int speed = -1;
    public int satellites = -1;
    // stored form of the last position (settings key 26)
    public int storedLat;
    public int storedLon;
    public int storedHeading;
    public int limit;
    public long timestamp;
    public int checksum;

    /**
     * The stream must hold exactly this layout: three position ints, status, satellites, limit, a
     * long timestamp, then the checksum.
     */
    public final void read(DataInputStream in) throws IOException {
        storedLat = in.readInt();
        storedLon = in.readInt();
        status = in.readInt();
        storedHeading = in.readInt();
        satellites = in.readInt();
        limit = in.readInt();
        timestamp = in.readLong();
        checksum = in.readInt();
        // The stored fields are accepted only when marked valid and their XOR matches, e.g. 5 ^ 3
        // ^ 1 = 7; otherwise status drops to 0 and the live fields keep their earlier values.
        if (status == 1 && checksum == (storedLat ^ storedLon ^ storedHeading)) {
            lat = storedLat;
            lon = storedLon;
            heading = storedHeading;
        } else {
            status = 0;
        }
    }

    /**
     * Copies the live fields, but not limit, then makes the live position the stored one with a
     * fresh checksum so a later read accepts it.
     */
    public final void set(Account a) {
        status = a.status;
        lat = a.lat;
        lon = a.lon;
        timeOfDay = a.timeOfDay;
        heading = a.heading;
        altitude = a.altitude;
        speed = a.speed;
        satellites = a.satellites;
        timestamp = a.timestamp;
        storedLat = lat;
        storedLon = lon;
        storedHeading = heading;
        checksum = storedLat ^ storedLon ^ storedHeading;
    }

    public final void update(PositionFix fix) {
        status = 1;
        lat = fix.lat;
        lon = fix.lon;
        heading = fix.course;
        speed = fix.speed;
        altitude = fix.altitude;
        satellites = fix.satellites;
        timestamp = fix.timestamp;
        // Milliseconds into the UTC day: 90000000 gives 3600000, one hour past midnight.
        timeOfDay = (int) (fix.utcTime % 86400000L);
    }
}

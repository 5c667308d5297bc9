/*
 * Mutable position record used for raw and matched fixes. lat and lon start at Integer.MIN_VALUE,
 * and course, heading and accuracy start at -1. clear restores those initial values with state 6,
 * leaving timestamp, utcTime, x and y unchanged. copyFrom copies every field, so one preallocated
 * fix can take a snapshot of another.
 */
package unnamed;

public class PositionFix {

    public int kind;
    public int state;
    public long timestamp;
    public long utcTime;
    public int lat = Integer.MIN_VALUE, lon = Integer.MIN_VALUE;
    public int altitude;
    public int satellites;
    public int speed;
    public int course = -1;
    public int heading = -1;
    public int accuracy = -1;
    public int distance;
    public int elapsed;
    public int routeId;
    public int segment;
    public int recordId;
    public int x, y;

    public final void clear() {
        kind = 0;
        state = 6;
        lat = lon = Integer.MIN_VALUE;
        speed = altitude = satellites = 0;
        course = heading = accuracy = -1;
        distance = elapsed = routeId = segment = recordId = 0;
    }

    public final void copyFrom(PositionFix f) {
        kind = f.kind;
        state = f.state;
        timestamp = f.timestamp;
        utcTime = f.utcTime;
        lat = f.lat;
        lon = f.lon;
        altitude = f.altitude;
        satellites = f.satellites;
        speed = f.speed;
        course = f.course;
        heading = f.heading;
        accuracy = f.accuracy;
        distance = f.distance;
        elapsed = f.elapsed;
        routeId = f.routeId;
        segment = f.segment;
        recordId = f.recordId;
        x = f.x;
        y = f.y;
    }
}

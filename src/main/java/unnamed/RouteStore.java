/*
 * Reads a route answer from a stream into parallel arrays and serves its pieces to the view and
 * guidance code. load checks the format word, reads the totals and destination, then the points,
 * then each piece's road data and clip ids. It then projects every point onto RouteUtils' plane
 * and accumulates distances. The readers (loadRecord, loadWaypoint, locate, measure) work from
 * these arrays by 1-based piece id and return -1 for an id outside 1..pieceCount or before a load
 * has finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// The route answer: points, pieces (one road stretch each, ending in a manoeuvre) and the destination.
public class RouteStore {

    public int pointCount, pieceCount;
    public int[] lat, lon, px, py, cum;
    public int[] first, last, roadClass, length, manoeuvre;
    public String[] road, number, text;
    public int[][] clips;
    public int totalLength, totalTime;
    public String destination;
    public int destLat, destLon;
    private boolean ready;

    public final synchronized boolean isReady() {
        return ready;
    }

    public final synchronized void load(DataInputStream in) throws IOException {
        // Cleared first so that a load failing part-way leaves isReady false and valid() rejecting
        // every piece.
        ready = false;
        if (in.readUnsignedShort() != 1)
            throw new IOException("route format");
        totalLength = in.readInt();
        totalTime = in.readInt();
        destination = in.readUTF();
        destLat = in.readInt();
        destLon = in.readInt();
        int n = in.readUnsignedShort();
        lat = new int[n];
        lon = new int[n];
        for (int i = 0; i < n; i++) {
            lat[i] = in.readInt();
            lon[i] = in.readInt();
        }
        int m = in.readUnsignedShort();
        if (n < 2 || m < 1)
            throw new IOException("empty route");
        // Sized m + 1 because pieces are numbered from 1; slot 0 stays empty.
        first = new int[m + 1];
        last = new int[m + 1];
        roadClass = new int[m + 1];
        length = new int[m + 1];
        manoeuvre = new int[m + 1];
        road = new String[m + 1];
        number = new String[m + 1];
        text = new String[m + 1];
        clips = new int[m + 1][];
        for (int k = 1; k <= m; k++) {
            // A piece starts at its predecessor's end point, so neighbours share a point. With n =
            // 5, last[1] = 2 and last[2] = 4, piece 1 covers points 0..2 and piece 2 covers 2..4.
            first[k] = k == 1 ? 0 : last[k - 1];
            last[k] = in.readUnsignedShort();
            // Ends must rise strictly and stay below n, so every piece has at least two points and
            // indexes into lat and lon stay in range.
            if (last[k] <= first[k] || last[k] >= n)
                throw new IOException("piece " + k);
            road[k] = in.readUTF();
            number[k] = in.readUTF();
            roadClass[k] = in.readUnsignedByte();
            length[k] = in.readInt();
            manoeuvre[k] = in.readUnsignedByte();
            text[k] = in.readUTF();
            int c = in.readUnsignedByte();
            // At most 24 clip ids are kept, but all c values are still read below so the stream
            // stays aligned for the next piece.
            clips[k] = new int[Math.min(c, 24)];
            for (int j = 0; j < c; j++) {
                int clip = in.readUnsignedShort();
                if (j < 24)
                    clips[k][j] = clip;
            }
        }
        // pointCount must be set before prepare, because getProjection tests it before reading the
        // first point as the plane's origin.
        pointCount = n;
        pieceCount = m;
        RouteUtils.prepare(this);
        px = new int[n];
        py = new int[n];
        cum = new int[n];
        int[] p = new int[2];
        for (int i = 0; i < n; i++) {
            RouteUtils.project(lat[i], lon[i], p);
            px[i] = p[0];
            py[i] = p[1];
            if (i > 0)
                cum[i] = cum[i - 1] + GeoMath.segmentLength(px[i - 1], py[i - 1], px[i], py[i]);
        }
        ready = true;
    }

    public final int getLength() {
        // Gives 0 until a load has completed.
        return ready ? cum[pointCount - 1] : 0;
    }

    // distance to go at a point of the route
    public final int togo(int point) {
        // Distance from the point to the last point; for example, with cum = {0, 40, 100}, togo(1)
        // is 60.
        return cum[pointCount - 1] - cum[point];
    }

    public final int getDestinationId() {
        // 1 when a destination name was read, else 0; this is also the highest id loadWaypoint
        // accepts.
        return ready && destination != null ? 1 : 0;
    }

    public final int[] getProjection() {
        return pointCount > 0 ? new int[] { lat[0], lon[0] } : null;
    }

    private boolean valid(int id) {
        return ready && id >= 1 && id <= pieceCount;
    }

    public final int loadRecord(int id, RecordSet out) {
        out.clear();
        if (!valid(id))
            return -1;
        // Slot 1 holds the road name, slot 2 the road number (only when non-empty) and slot 3 the
        // manoeuvre text with the distance to go from the piece's end; manoeuvre 0 is passed on as
        // -1.
        out.set(1, new RouteRecord(1, road[id], length[id], -1, roadClass[id]));
        if (number[id].length() > 0)
            out.set(2, new RouteRecord(2, number[id], length[id], -1, roadClass[id]));
        out.set(3, new RouteRecord(3, text[id], togo(last[id]), manoeuvre[id] == 0 ? -1 : manoeuvre[id], roadClass[id]));
        return 1;
    }

    public final int loadWaypoint(int id, RecordSet out) {
        out.clear();
        if (!ready || id < 0 || id > getDestinationId())
            return -1;
        // Id 0 is the start (first piece's road, total length, first point); id 1 is the
        // destination.
        RouteRecord r = id == 1 ? new RouteRecord(4, destination, 0, -1, 0) : new RouteRecord(4, road[1], totalLength, -1, 0);
        r.lat = id == 1 ? destLat : lat[0];
        r.lon = id == 1 ? destLon : lon[0];
        out.set(0, r);
        return 1;
    }

    public final int locate(int id, CursorModel out) {
        if (!valid(id))
            return -1;
        out.routeId = id;
        // 0 marks the last piece, which has no successor.
        out.nextPiece = id < pieceCount ? id + 1 : 0;
        // Inclusive count: first 2 and last 4 give 3 points.
        out.pointCount = last[id] - first[id] + 1;
        out.first = first[id];
        return 1;
    }

    public final int locate(int id, Cursor out) {
        if (!valid(id))
            return -1;
        int n = last[id] - first[id] + 1;
        // The caller's buffers are reused when long enough; only the first size entries are valid
        // afterwards.
        if (out.xs == null || out.xs.length < n) {
            out.xs = new int[n];
            out.ys = new int[n];
        }
        System.arraycopy(px, first[id], out.xs, 0, n);
        System.arraycopy(py, first[id], out.ys, 0, n);
        out.size = n;
        return 1;
    }

    public final int measure(int id, Info out) {
        if (!valid(id))
            return -1;
        // count and flags[0] say whether another piece follows this one.
        out.count = id < pieceCount ? 1 : 0;
        if (out.flags == null || out.flags.length < 1)
            out.flags = new boolean[1];
        out.flags[0] = out.count > 0;
        out.pieceId = id;
        // start and end are the distances to go at the piece's first and last points.
        out.start = togo(first[id]);
        out.distance = out.end = togo(last[id]);
        return 1;
    }

    public final int readPath(int id, Cursor out) {
        return locate(id, out);
    }

    public final int readBounds(int id, Info out) {
        return measure(id, out);
    }
}

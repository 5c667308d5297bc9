/*
 * Base of a position source that reads on its own thread. That thread is started lazily by the
 * first call to count or setPriority. A subclass's run feeds NMEA text through readLines into
 * parse, which checks the checksum and fills the shared fix from RMC and GGA sentences. The fix is
 * guarded by its own monitor: parse and publish write it, and read copies it out together with
 * count, which rises once per published fix. status is 0 before start and after close, 1 while
 * started without a valid fix, and 2 after a valid fix. closed ends the read loop.
 */
package unnamed;

public abstract class GpsReader implements Runnable {

    protected final PositionFix fix = new PositionFix();
    protected int count;
    protected int status;
    protected long lastData;
    protected volatile boolean closed;
    private Thread thread;
    private int priority = Thread.NORM_PRIORITY;
    /**
     * Time the last RMC arrived. GGA publishes on its own only when no RMC has come for more than
     * 2.5 s.
     */
    private long rmcTime;
    /**
     * Last GGA fix quality. It stays -1 until a GGA arrives, so RMC alone can publish valid fixes;
     * a quality of 0 makes RMC fixes publish as invalid.
     */
    private int quality = -1;

    public final int count() {
        start();
        return count;
    }

    public final int read(PositionFix out) {
        synchronized (fix) {
            out.copyFrom(fix);
            return count;
        }
    }

    public final int receiving() {
        // 1 when any line reached parse in the last 3 s, even a line that was rejected, because
        // lastData is set first.
        return System.currentTimeMillis() - lastData < 3000 ? 1 : 0;
    }

    public final int getStatus() {
        // A reader whose thread never started reports the status of the registry's active reader
        // instead.
        GpsReader active = GpsRegistry.active;
        if (thread == null && active != null && active != this)
            return active.status;
        return status;
    }

    public final void setPriority(int p) {
        priority = p;
        start();
        if (thread != null)
            thread.setPriority(p);
    }

    public void close() {
        closed = true;
        status = 0;
    }

    /**
     * Synchronized, so concurrent callers create only one thread; once closed, a reader never
     * starts.
     */
    private synchronized void start() {
        if (thread == null && !closed) {
            status = 1;
            thread = new Thread(this);
            thread.setPriority(priority);
            thread.start();
        }
    }

    protected final void publish(boolean valid) {
        synchronized (fix) {
            // kind 1 marks a valid fix and 2 an invalid one.
            fix.kind = valid ? 1 : 2;
            fix.timestamp = System.currentTimeMillis();
            count++;
        }
        status = valid ? 2 : 1;
    }

    // one NMEA 0183 sentence; returns true when it completed a fix
    protected final boolean parse(String line) {
        lastData = System.currentTimeMillis();
        int star = line.lastIndexOf('*');
        if (!line.startsWith("$") || star < 0 || star + 3 > line.length())
            return false;
        // Checksum is the XOR of every char between '$' and '*', compared with the two hex digits
        // after '*'. Example: "$A*41" passes, since 'A' is 0x41. Anything after the two digits is
        // ignored.
        int sum = 0;
        for (int i = 1; i < star; i++)
            sum ^= line.charAt(i);
        try {
            if (sum != Integer.parseInt(line.substring(star + 1, star + 3), 16))
                return false;
        } catch (NumberFormatException e) {
            return false;
        }
        String[] f = split(line.substring(1, star));
        // A five-char address such as GPRMC or GNRMC loses its two-letter talker prefix, so any
        // talker matches.
        String type = f[0].length() == 5 ? f[0].substring(2) : f[0];
        boolean rmc = type.equals("RMC");
        if (!rmc && !type.equals("GGA"))
            return false;
        synchronized (fix) {
            if (rmc) {
                rmcTime = lastData;
                // Valid only with at least 10 fields and status "A"; otherwise position, speed and
                // course keep their old values and speed is zeroed below.
                boolean valid = f.length > 9 && f[2].equals("A");
                if (valid) {
                    position(f[3], f[4], f[5], f[6]);
                    // Knots to 0.1 m/s, rounded. Example: 10 knots gives 51.44 + 0.5, so 51.
                    fix.speed = (int) (num(f[7]) * 5.14444 + 0.5);
                    fix.course = f[8].length() > 0 ? (int) num(f[8]) % 360 : -1;
                }
                // Field 9 (ddmmyy) adds the date when present; otherwise only the time of day is
                // kept.
                fix.utcTime = time(f[1], f.length > 9 ? f[9] : "");
                if (!valid)
                    fix.speed = 0;
                publish(valid && quality != 0);
                return true;
            }
            // GGA needs at least 10 fields. Number parse errors throw and are swallowed in
            // readLines, which drops the line.
            if (f.length < 10)
                return false;
            quality = f[6].length() > 0 ? Integer.parseInt(f[6]) : 0;
            fix.satellites = f[7].length() > 0 ? Integer.parseInt(f[7]) : 0;
            // Accuracy is HDOP times 5, or -1 when empty. Example: 1.2 gives 6.
            fix.accuracy = f[8].length() > 0 ? (int) (num(f[8]) * 5) : -1;
            fix.altitude = (int) num(f[9]);
            if (quality > 0)
                position(f[2], f[3], f[4], f[5]);
            // With both sentence types flowing, RMC drives publishing and GGA only updates
            // quality, satellites, accuracy, altitude and position.
            if (lastData - rmcTime > 2500) {
                // Keeps a date from an earlier RMC when the time of day agrees; otherwise utcTime
                // becomes time of day only.
                if (fix.utcTime == 0 || fix.utcTime % 86400000L != time(f[1], "") % 86400000L)
                    fix.utcTime = time(f[1], "");
                publish(quality > 0);
                return true;
            }
        }
        return false;
    }

    private void position(String lat, String ns, String lon, String ew) {
        fix.lat = degrees(lat, ns.equals("S"));
        fix.lon = degrees(lon, ew.equals("W"));
    }

    private static int degrees(String s, boolean negative) {
        double v = num(s);
        // NMEA ddmm.mmmm to microdegrees, rounded. Example: 3203.5000 gives 32 degrees plus 3.5/60
        // of a degree, so 32058333.
        int deg = (int) (v / 100);
        int micro = (int) (deg * 1000000L + (v - deg * 100) * 1000000 / 60 + 0.5);
        return negative ? -micro : micro;
    }

    private static double num(String s) {
        return s.length() == 0 ? 0 : Double.parseDouble(s);
    }

    // UTC time of the fix in ms; days since 1970 when the date (ddmmyy) is known
    private static long time(String hms, String dmy) {
        if (hms.length() < 6)
            return 0;
        long ms = ((Integer.parseInt(hms.substring(0, 2)) * 60 + Integer.parseInt(hms.substring(2, 4))) * 60) * 1000L
                + (long) (num(hms.substring(4)) * 1000);
        if (dmy.length() == 6) {
            int d = Integer.parseInt(dmy.substring(0, 2));
            int m = Integer.parseInt(dmy.substring(2, 4));
            // Two-digit years are taken as 2000 to 2099.
            int y = 2000 + Integer.parseInt(dmy.substring(4, 6));
            if (m < 3) {
                y--;
                m += 12;
            }
            // Days since 1970 counted from a year that starts in March. Example: 010170 gives y
            // 1969 and m 13, so 719162 + 306 + 1 - 719469 = 0.
            long days = 365L * y + y / 4 - y / 100 + y / 400 + (153 * (m - 3) + 2) / 5 + d - 719469;
            ms += days * 86400000L;
        }
        return ms;
    }

    private static String[] split(String s) {
        // Empty fields are kept, so the count is the number of commas plus one. Example: "a,,b"
        // gives "a", "" and "b".
        int n = 1;
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) == ',')
                n++;
        String[] out = new String[n];
        int start = 0;
        for (int i = 0; i < n; i++) {
            int end = s.indexOf(',', start);
            if (end < 0)
                end = s.length();
            out[i] = s.substring(start, end);
            start = end + 1;
        }
        return out;
    }

    // reads NMEA lines from a stream until closed
    protected final void readLines(java.io.InputStream in, boolean paced) throws java.io.IOException {
        StringBuffer line = new StringBuffer(96);
        int c;
        // closed is checked only between reads. CR or LF ends a line, empty lines are skipped,
        // chars past 200 are dropped, and a RuntimeException from a bad field discards that line.
        // With paced set, the loop sleeps a second after each line that completed a fix.
        while (!closed && (c = in.read()) != -1) {
            if (c == '\n' || c == '\r') {
                boolean done = false;
                try {
                    done = line.length() > 0 && parse(line.toString());
                } catch (RuntimeException e) {
                }
                if (done && paced)
                    sleep(1000);
                line.setLength(0);
            } else if (line.length() < 200)
                line.append((char) c);
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

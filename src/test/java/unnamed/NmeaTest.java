/*
 * Feeds NMEA sentences to the GPS readers and checks the fix they produce. The cases are combined
 * GGA and RMC data, skipped broken or foreign sentences, no-fix reporting, and reading over a
 * socket connection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class NmeaTest {
    static final String GGA = "$GPGGA,093000.00,3204.6740,N,03446.4478,E,1,08,0.9,35.0,M,18.0,M,,*52";
    static final String RMC = "$GPRMC,093001.00,A,3204.6799,S,03446.4474,W,21.4,357.0,101226,,,A*68";

    private static PositionFix play(GpsReader r, String lines) throws Exception {
        // readLines takes the whole text at once; the fix is then read into a fresh PositionFix.
        r.readLines(new ByteArrayInputStream(lines.getBytes("US-ASCII")), false);
        PositionFix f = new PositionFix();
        r.read(f);
        return f;
    }

    @Test
    public void ggaAndRmcGivePositionSpeedCourseTimeAndSatellites() throws Exception {
        GpsReader r = new EmulatorGpsReader();
        PositionFix f = play(r, GGA + "\r\n" + RMC + "\r\n");
        assertEquals(1, f.kind);
        assertEquals(2, r.getStatus());
        // The position comes from the later RMC (south, west) in millionths of a degree: 32 +
        // 4.6799/60 = 32.077998, and 34 + 46.4474/60 = 34.774123. The satellites and altitude come
        // from the GGA.
        assertEquals(-32077998, f.lat);
        assertEquals(-34774123, f.lon);
        assertEquals(110, f.speed);
        assertEquals(357, f.course);
        assertEquals(8, f.satellites);
        assertEquals(35, f.altitude);
        assertEquals(1796895001000L, f.utcTime); // 10 December 2026, 09:30:01 UTC
        // a GGA that follows an RMC adds no fix of its own
        play(r, GGA + "\n");
        assertEquals(2, r.count);
        // a receiver that sends GGA alone still gives fixes, with the time of day
        f = play(new EmulatorGpsReader(), "$GPGGA,120000.00,5130.0000,N,00007.5000,W,1,05,1.0,10.0,M,,M,,*53\n");
        assertEquals(1, f.kind);
        // 5130.0000 N is 51 + 30/60 = 51.5 degrees, and 00007.5000 W is -(7.5/60) = -0.125 degree.
        // Without a date, the time is the time of day in milliseconds, so 12:00:00 gives 12 *
        // 3600000.
        assertEquals(51500000, f.lat);
        assertEquals(-125000, f.lon);
        assertEquals(12 * 3600000L, f.utcTime);
    }

    @Test
    public void brokenAndForeignSentencesAreSkipped() throws Exception {
        GpsReader r = new EmulatorGpsReader();
        PositionFix f = play(r, RMC.replace("*68", "*69") + "\n" + RMC.substring(1) + "\n" + RMC.substring(0, 60) + "\n"
                + "$GPGSV,1,1,00*79\n" + "$GPGGA,093000.00,3204.6740,N,03446.4478,E,x,08,0.9,35.0,M,18.0,M,,*1B\n"
                + "$GNRMC,235959.50,A,0000.0000,N,00000.0000,E,0.0,,010100,,,A*6A\n");
        // Only the last sentence counts. The others have a wrong checksum, no leading $, a cut-off
        // body, the GSV type or a non-numeric fix quality. The counted sentence's empty course
        // gives -1 and its .50 seconds give the trailing 500 ms.
        assertEquals(1, r.count);
        assertEquals(0, f.lat);
        assertEquals(-1, f.course);
        assertEquals(946771199500L, f.utcTime);
    }

    @Test
    public void noFixSentencesKeepThePositionUnknown() throws Exception {
        GpsReader r = new EmulatorGpsReader();
        PositionFix f = play(r, "$GPGGA,092945.00,,,,,0,03,,,M,,M,,*48\n$GPRMC,092946.00,V,,,,,,,101226,,,N*7B\n");
        assertEquals(2, f.kind);
        // Integer.MIN_VALUE marks an unknown latitude; the satellite count from the no-fix GGA is
        // still kept.
        assertEquals(Integer.MIN_VALUE, f.lat);
        assertEquals(3, f.satellites);
        assertEquals(1, r.getStatus());
        // an RMC marked valid while the GGA says no fix is no fix either
        assertEquals(2, play(r, RMC + "\n").kind);
    }

    @Test
    public void phoneReaderReadsFixesFromItsConnection() throws Exception {
        // Port 0 picks a free port. The server thread keeps the connection open for 2 seconds
        // after writing, and the test polls up to 50 times at 50 ms for two fixes.
        ServerSocket gps = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = gps.accept(); OutputStream out = s.getOutputStream()) {
                out.write((GGA + "\r\n" + RMC + "\r\n").getBytes("US-ASCII"));
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }).start();
        NmeaGpsReader r = new NmeaGpsReader("socket://127.0.0.1:" + gps.getLocalPort());
        for (int i = 0; i < 50 && r.count() < 2; i++) Thread.sleep(50);
        PositionFix f = new PositionFix();
        assertEquals(2, r.read(f));
        assertEquals(-32077998, f.lat);
        r.close();
        gps.close();
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import midlet.SonyEr;
import org.junit.Test;

public class GpsTest {
    static final String GGA = "$GPGGA,093000.00,3204.6740,N,03446.4478,E,1,08,0.9,35.0,M,18.0,M,,*52";
    static final String RMC = "$GPRMC,093001.00,A,3204.6799,S,03446.4474,W,21.4,357.0,101226,,,A*68";

    static PositionFix play(GpsReader r, String lines) throws Exception {
        r.readLines(new ByteArrayInputStream(lines.getBytes("US-ASCII")), false);
        PositionFix f = new PositionFix();
        r.read(f);
        return f;
    }

    @Test
    public void nmeaReaderReadsFixesFromItsConnection() throws Exception {
        ServerSocket gps = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = gps.accept(); OutputStream out = s.getOutputStream()) {
                out.write((GGA + "\r\n" + RMC + "\r\n").getBytes("US-ASCII"));
                Thread.sleep(3000);
            } catch (Exception e) {
            }
        }).start();
        NmeaGpsReader r = new NmeaGpsReader("socket://127.0.0.1:" + gps.getLocalPort());
        for (int i = 0; i < 50 && r.count() < 2; i++) Thread.sleep(100);
        PositionFix f = new PositionFix();
        assertEquals(2, r.read(f));
        assertEquals(2, r.getStatus());
        assertEquals(-32077998, f.lat);
        r.close();
        gps.close();
    }

    @Test
    public void goodSentencesGivePositionSpeedCourseTimeAndSatellites() throws Exception {
        PositionFix f = play(new EmulatorGpsReader(), GGA + "\n" + RMC + "\n");
        assertEquals(1, f.kind);
        assertEquals(-32077998, f.lat);
        assertEquals(-34774123, f.lon);
        assertEquals(110, f.speed);
        assertEquals(357, f.course);
        assertEquals(8, f.satellites);
        assertEquals(35, f.altitude);
        // 10 December 2026, 09:30:01 UTC
        assertEquals(1796895001000L, f.utcTime);
        StringTableTest.loadStrings();
        assertEquals("32 04'40\" S", new String(UiUtil.formatDms(f.lat, (byte) 0)));
    }

    @Test
    public void sentenceWithBadChecksumIsIgnored() throws Exception {
        GpsReader r = new EmulatorGpsReader();
        PositionFix f = play(r, RMC.replace("*68", "*69") + "\n" + GGA.replace("3204", "3304") + "\n");
        assertEquals(0, r.count);
        assertEquals(Integer.MIN_VALUE, f.lat);
    }

    @Test
    public void noFixSentencesKeepThePositionUnknown() throws Exception {
        GpsReader r = new EmulatorGpsReader();
        PositionFix f = play(r, "$GPGGA,092945.00,,,,,0,03,,,M,,M,,*48\n$GPRMC,092946.00,V,,,,,,,101226,,,N*7B\n");
        assertEquals(2, f.kind);
        assertEquals(Integer.MIN_VALUE, f.lat);
        assertEquals(3, f.satellites);
        assertEquals(1, r.getStatus());
    }

    @Test
    public void bundledTrackStartsWithoutFixThenMoves() throws Exception {
        InputStream in = GpsTest.class.getResourceAsStream("/gps/track.nmea");
        String[] lines = new String(in.readAllBytes(), "US-ASCII").split("\n", 20);
        GpsReader r = new EmulatorGpsReader();
        StringBuffer lead = new StringBuffer();
        for (int i = 0; i < 18; i++) lead.append(lines[i]).append('\n');
        assertEquals(Integer.MIN_VALUE, play(r, lead.toString()).lat);
        PositionFix first = play(r, lines[18] + "\n" + lines[19].substring(0, lines[19].indexOf('\n') + 1));
        PositionFix last = play(r, lines[19]);
        assertEquals(1, last.kind);
        assertTrue(r.count > 250);
        assertTrue(last.lat != first.lat && last.lon != first.lon && last.course != first.course);
    }

    @Test
    public void keysMapToTheCanvasCodes() {
        SonyEr m = new SonyEr();
        int[] codes = {-1, -2, -3, -4, -5, -6, -7, -8, -11, 35, -99};
        int[] want = {0x10000, 0x30000, 0x20000, 0x40000, 0x50000, 0x300000, 0x400000, 0x500000, 0x200000, 35, 0};
        for (int i = 0; i < codes.length; i++) assertEquals(want[i], m.keyPressed(codes[i], 0));
        assertEquals(0x50000, m.keyReleased(-5, -5, 0));
        assertEquals(50, m.keyReleased(50, 50, 0));
        assertEquals(0, m.keyReleased(-5, -4, 0));
    }
}

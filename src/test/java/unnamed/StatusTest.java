package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In name order: the first request is made in the track's first 15 s, before the GPS has a fix.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    /**
     * Reads the summary screen's private header by reflection; any failure, such as another screen
     * being shown, gives an empty string, so waitFor keeps polling.
     */
    private static String header() {
        try {
            Field f = SummaryScreen.class.getDeclaredField("headerText");
            f.setAccessible(true);
            return new String((char[]) f.get(screen()));
        } catch (Exception e) {
            return "";
        }
    }

    private static int reports() {
        int n = 0;
        // Counts every report line logged so far, whatever served() has already consumed.
        for (int i = 0; i < log.size(); i++) n += ((String) log.elementAt(i)).startsWith("position report from 'demo'") ? 1 : 0;
        return n;
    }

    @Test
    public void a_myLocationBeforeAFixWaitsAndReportsOnce() {
        assertNotEquals(1, app.session.tracker.status);
        choose(2);
        waitFor(() -> state() == 192);
        // Panel 100 must be in state 11 while the request waits for the fix.
        assertEquals(11, ((AppScreen) app.getPanel(100)).getState());
        long end = System.currentTimeMillis() + 30000;
        while (app.session.tracker.status != 1 && System.currentTimeMillis() < end) pause(100);
        signIn("demo", "demo");
        served("position report from 'demo'");
        waitFor(() -> state() == 192 && !app.isBusy());
        // Waiting 5.5 s after the report lets any retry reach the log; the count must stay at one.
        pause(5500); // one retry period
        assertEquals(1, reports());
    }

    @Test
    public void b_myLocationReportsThePositionAndShowsItsAddress() {
        choose(2);
        String line = served("position report from 'demo'");
        Account here = app.session.tracker;
        // The line ends ": lat,lon is address", and the coordinates between the last ": " and " is
        // " must match the tracker's microdegrees within 0.002 degrees.
        String[] at = line.substring(line.lastIndexOf(": ") + 2, line.indexOf(" is ")).split(",");
        assertEquals(here.lat / 1e6, Double.parseDouble(at[0]), 0.002);
        assertEquals(here.lon / 1e6, Double.parseDouble(at[1]), 0.002);
        String address = line.substring(line.indexOf(" is ") + 4);
        assertTrue(address, address.startsWith("Dizengoff"));
        waitFor(() -> state() == 192 && header().equals(address));
    }
}

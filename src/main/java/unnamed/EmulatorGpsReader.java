/*
 * Replays the bundled NMEA track resource in a loop until closed, setting status 3 when the
 * resource is missing or reading fails.
 */
package unnamed;

import java.io.InputStream;

public class EmulatorGpsReader extends GpsReader {

    public void run() {
        while (!closed) {
            InputStream in = getClass().getResourceAsStream("/gps/track.nmea");
            // A missing resource ends the thread, while a read error only sets the status and the
            // loop reopens the track.
            if (in == null) {
                status = 3;
                return;
            }
            try {
                readLines(in, true);
                in.close();
            } catch (java.io.IOException e) {
                status = 3;
            }
        }
    }
}

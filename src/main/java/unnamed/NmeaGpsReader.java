/*
 * Reads GPS data from a connection URL in a loop. Each pass opens the connection for reading and
 * passes the stream to the inherited readLines, and any failure sets status 3. After each pass the
 * stream and connection are released, and unless the reader is closed it waits five seconds before
 * trying again. close marks the reader closed through the superclass and releases the connection.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public class NmeaGpsReader extends GpsReader {

    private final String url;
    private InputConnection connection;
    private InputStream in;

    public NmeaGpsReader(String url) {
        this.url = url;
    }

    public void run() {
        while (!closed) {
            try {
                // An empty or null URL takes the failure path, so status becomes 3 and the loop
                // retries every five seconds.
                if (url == null || url.length() == 0)
                    throw new java.io.IOException("no GPS address");
                connection = (InputConnection) Connector.open(url, Connector.READ);
                in = connection.openInputStream();
                readLines(in, false);
            } catch (Exception e) {
                status = 3;
            }
            release();
            if (!closed)
                sleep(5000);
        }
    }

    /**
     * This runs from both the reading loop and close, hence the lock. Nulling both fields makes a
     * second call do nothing.
     */
    private synchronized void release() {
        try {
            if (in != null)
                in.close();
        } catch (Exception e) {
        }
        try {
            if (connection != null)
                connection.close();
        } catch (Exception e) {
        }
        in = null;
        connection = null;
    }

    public void close() {
        super.close();
        release();
    }
}

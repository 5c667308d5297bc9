/*
 * connect runs synchronously on the caller's thread. A general inquiry gathers devices through
 * deviceDiscovered. Each device in turn is then searched for service UUID 0x1101 until
 * servicesDiscovered records a URL. Every asynchronous step sets busy and blocks in waitDone until
 * a completion callback calls done, or a minute passes. On success the URL is stored, optionally
 * marked for saving, and the session is flagged. close cancels a running inquiry and forgets the
 * devices found.
 */
package unnamed;

import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

// Finds a Bluetooth serial-port GPS and keeps its URL in AppSettings.gpsUrl.
public class GpsConnector implements DiscoveryListener {

    private final int maxDevices;
    private final AppController app;
    private final boolean save;
    private final Vector devices = new Vector();
    private DiscoveryAgent agent;
    private String url;
    /**
     * Shared between the calling thread and the Bluetooth callbacks; waitDone and done change it
     * under the object's monitor.
     */
    private boolean busy;

    public GpsConnector(int maxDevices, AppController app, boolean save) {
        this.maxDevices = maxDevices;
        this.app = app;
        this.save = save;
    }

    public final void connect() {
        try {
            agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
            busy = true;
            // false means the inquiry did not start, so no inquiryCompleted will come; clearing
            // busy stops waitDone from blocking.
            if (!agent.startInquiry(DiscoveryAgent.GIAC, this))
                busy = false;
            waitDone();
            UUID[] spp = { new UUID(0x1101) };
            // Stops at the first device whose search produced a URL.
            for (int i = 0; i < devices.size() && url == null; i++) {
                busy = true;
                // A non-positive transaction id is treated as a search that never started.
                if (agent.searchServices(null, spp, (RemoteDevice) devices.elementAt(i), this) <= 0)
                    busy = false;
                waitDone();
            }
        } catch (Exception e) {
            // Any failure ends the search; a URL found before the failure is still applied below.
            busy = false;
        }
        if (url != null) {
            AppSettings.gpsUrl = url;
            if (save)
                AppSettings.settingsDirty = true;
            if (app != null && app.session != null)
                app.session.gpsChanged = true;
        }
    }

    public final void close() {
        try {
            if (agent != null && busy)
                agent.cancelInquiry(this);
        } catch (Exception e) {
        }
        agent = null;
        devices.removeAllElements();
    }

    private synchronized void waitDone() throws InterruptedException {
        // Wakes at least once a second to recheck busy, and gives up after 60 s. busy is cleared
        // either way, so the next step starts fresh.
        long end = System.currentTimeMillis() + 60000;
        while (busy && System.currentTimeMillis() < end)
            wait(1000);
        busy = false;
    }

    private synchronized void done() {
        busy = false;
        notifyAll();
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
        // Devices beyond maxDevices are dropped.
        if (devices.size() < maxDevices)
            devices.addElement(device);
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) {
        // Keeps only the first record of the first search that returns one; later results are
        // ignored.
        if (url == null && records.length > 0)
            url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    public void serviceSearchCompleted(int transId, int respCode) {
        done();
    }

    public void inquiryCompleted(int discType) {
        done();
    }
}

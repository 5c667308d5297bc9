/*
 * An abstract MIDlet base that supplies the GPS reader, backlight control, a 3000 ms packet wait
 * and a timed garbage collection.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class DeviceHost extends MIDlet {
    public static final int GPS_READER_PRIORITY = Thread.NORM_PRIORITY + 1;

    public abstract GpsReader getGPSReader();

    public abstract void setBackLight(byte val);

    public int getMaxPacketWaitTime() {
        return 3000;
    }

    public long performGC() {
        long start = System.currentTimeMillis();
        // Returns the milliseconds until System.gc returned.
        System.gc();
        return System.currentTimeMillis() - start;
    }
}

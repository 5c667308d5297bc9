/*
 * Base MIDlet that also serves as the device and container for the controller. initMidlet spots an
 * emulator, hands the record store to AppSettings, loads settings and the demo flag, and returns
 * the splash image. startPolaris runs the subclass steps initFontsAndCset and runPolaris on a new
 * thread and fills font defaults between them. Lifecycle calls are forwarded to the AppController
 * in m_pApp.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public abstract class BaseMidlet extends Container implements IDevice {
    public static final int TIMER_PRIORITY = Thread.NORM_PRIORITY;

    protected boolean m_started;
    protected boolean m_isEmulator;
    protected Display m_theDisplay;
    protected String m_soundFileExtension;
    protected String m_soundContentType;
    protected Language m_pFirstCharset;
    protected Language m_pSecCharset;
    protected AppController m_pApp;
    protected RecordStoreManager m_pStoreManager;
    protected SoundPlayer m_pSoundPlayer;
    public RecordStoreManager packStore;

    protected BaseMidlet() {
        // Registered in Settings at construction so other code can reach the MIDlet.
        Settings.midlet = this;
    }

    protected Image initMidlet() {
        String platform = System.getProperty("microedition.platform");
        // An emulator is recognised by the prefix of the microedition.platform property.
        m_isEmulator = platform != null && platform.startsWith("MicroEmulator");
        packStore = getStoreManager();
        // The store must be set before loadSettings, which reads from it.
        AppSettings.setRecordStoreManager(packStore);
        AppSettings.loadSettings();
        // Only the exact value true turns on demo mode; a missing property leaves it off.
        AppSettings.demoMode = "true".equals(getAppProperty("Demo-Mode"));
        ImageCache.setResourceLoader(new ResourceCache(getStoreManager()));
        try {
            // A splash image that is missing or cannot be read gives null instead of an exception.
            return Image.createImage("/i/general/splash.png");
        } catch (Exception e) {
            return null;
        }
    }

    protected void startPolaris() {
        m_started = true;
        // Blinking starts only if the canvas already exists.
        if (BlinkingCanvas.instance != null) BlinkingCanvas.instance.setBlinking(true);
        new Thread() {
            public void run() {
                try {
                    initFontsAndCset();
                    // Fonts left null by initFontsAndCset fall back to the medium bold and medium
                    // fonts, and the default is copied to GlobalConfig before runPolaris.
                    if (Settings.defaultFont == null) Settings.defaultFont = Settings.mediumBoldFont;
                    if (Settings.font == null) Settings.font = Settings.mediumFont;
                    GlobalConfig.defaultFont = Settings.defaultFont;
                    runPolaris();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start();
    }

    protected abstract void initFontsAndCset();

    protected abstract void runPolaris();

    protected void initLanguageAndMenuName() {
        try {
            // The whole resource is read into memory in 4 KB chunks; any failure, a missing
            // resource included, is only printed, and the table is not loaded here.
            InputStream in = getClass().getResourceAsStream("/strings.bin");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            StringTable.load(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed load.
        AppSettings.initOptionNames();
    }

    protected void pauseApp() {
        if (m_pApp != null) m_pApp.pauseApp(true);
    }

    protected void destroyApp(boolean unconditional) {
        // The controller stops, waiting for the guidance thread, before the settings are written.
        if (m_pApp != null) m_pApp.stop();
        AppSettings.saveSettings();
    }

    // MIDP gives a MIDlet no access to the phone's clipboard
    public String getDeviceClipboardText() {
        return null;
    }

    /**
     * Returns null on any failure to open or configure the connection.
     */
    public Object makeURLConnection(String url, String method) {
        try {
            HttpConnection c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(method);
            return c;
        } catch (Exception e) {
            return null;
        }
    }
}

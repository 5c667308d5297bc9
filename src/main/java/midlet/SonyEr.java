/*
 * Adapts BaseMidlet to a Sony Ericsson handset. startApp classifies the device by emulator flag
 * and full-screen size, builds the main BlinkingCanvas, picks MP3 sound and hands off to
 * startPolaris. initFontsAndCset parses the JP platform version to choose charsets, soft-key and
 * menu options, and then builds font styles whose spacing depends on deviceClass, which only
 * startApp assigns. runPolaris creates the AppController and wires it to that canvas. The
 * remaining methods map key codes and report device identity, GPS reader, sound player, backlight
 * and TTS parameters to the shared code.
 */
package midlet;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.AppController;
import unnamed.AppSettings;
import unnamed.BaseMidlet;
import unnamed.BlinkingCanvas;
import unnamed.EmulatorGpsReader;
import unnamed.FontHolder;
import unnamed.GpsConnector;
import unnamed.GpsReader;
import unnamed.HebrewCharset;
import unnamed.Language;
import unnamed.LaunchParams;
import unnamed.NmeaGpsReader;
import unnamed.RecordStoreManager;
import unnamed.Settings;
import unnamed.SoundPlayer;
import unnamed.TextStyle;
import unnamed.UiUtil;

public class SonyEr extends BaseMidlet {
    
    // Device ID constants and member:
    public  static final int SE_EMULATOR = 0;
    /**
     * Fallback class for any non-emulator screen other than exactly 240x320 or 176x220.
     */
    public  static final int SE_FEATURE  = 1;
    /**
     * Chosen only for an exact 176x220 screen.
     */
    public  static final int SE_SMARTP   = 2;
    /**
     * Chosen only for an exact 240x320 screen.
     */
    public  static final int SE_WVGAP    = 3;
    /**
     * Assigned once in startApp; initFontsAndCset switches on it to pick antialiasing, spacing and
     * font colour.
     */
    private int deviceClass;
    /**
     * Value of microedition.platform; getHandsetType and getFirmwareVersion split it at the first
     * '/' into model and firmware parts.
     */
    private String platformString;

    private Object lock = new Object();
    /**
     * Created on first use by setBackLight on a real device and reused for every later call.
     */
    private BacklightController backlight;
    /**
     * Created in startApp and used by runPolaris.
     */
    private BlinkingCanvas mainView = null;

    public SonyEr() {
        super();
        platformString = System.getProperty("microedition.platform");
    }

    /**
     * Negative (special) key codes map to fixed multiples of 65536, e.g. -5 gives 327680 = 5 x
     * 65536 and -6 gives 3145728 = 48 x 65536; positive codes pass through unchanged, and any
     * other negative code is logged and yields 0. gameAction is not used.
     */
    public int keyPressed(int keyCode, int gameAction) {
        
        int result = 0;

        switch( keyCode ) {
            case -1: result = 65536; break;
            case -2: result = 196608; break;

            case -11: result = 2097152; break;
            
            case -4: result = 262144; break;
            case -5: result = 327680; break;
                
            case -3: result = 131072; break;
            case -6: result = 3145728; break;
                
            case -7: result = 4194304; break;
            case -8: result = 5242880; break;
            
            default: 
                if (keyCode > 0) {
                    result = keyCode;
                }
                else {
                    System.out.println("Unknown keycode="+keyCode);
                }
                break;
        }
        
        return result;
    }

    /**
     * A release is reported only for the key saved at press time; otherwise 0 is returned.
     * Negative codes go through keyPressed so the release value equals the press value, e.g. -1
     * yields 65536 both times.
     */
    public int keyReleased(int keyCode, int savedKeyCode, int gameAction) {
        int result = 0;
        if (keyCode == savedKeyCode) {
            if (keyCode > 0) {
                result = keyCode;
            } else {
                result = this.keyPressed(keyCode, gameAction);
            }
        }
        return result;
    }    
    
    /**
     * Initialize the midlet.
     */
    protected void startApp() {
        // Re-entry after a pause only resumes the app and skips the whole initialisation below.
        if (m_started) {
            if (m_pApp != null) m_pApp.pauseApp(false);
            return;
        }

        Image app_icon = initMidlet();

        String midletVersion = this.getAppProperty("Application-Version");
        
        // The blank canvas exists only to read the full-screen width and height used for
        // classification.
        BlankCanvas dummy = new BlankCanvas(this);
        dummy.setFullScreenMode(true);

        // Get the dimensions of the phone's screen.
        int w = dummy.getWidth();
        int h = dummy.getHeight();
    
        // The emulator flag wins over screen size, and matches are exact, so a landscape 320x240
        // screen falls through to SE_FEATURE.
        if (m_isEmulator) {
            deviceClass = SE_EMULATOR;
        } else if (w == 240 && h == 320) {
            deviceClass = SE_WVGAP;
        } else if (w == 176 && h == 220) {
            deviceClass = SE_SMARTP;
        } else {
            deviceClass = SE_FEATURE;
        }

        m_theDisplay = Display.getDisplay(this);
        
        // The main view must exist before runPolaris, which configures it and hands it to the app
        // controller.
        mainView = new BlinkingCanvas(this, m_theDisplay, 0, 0);
        mainView.initialize(this, app_icon, midletVersion);
      
    	// Change sound format for this platform:
    	m_soundFileExtension = ".mp3";
        m_soundContentType = "audio/mpeg";

        // Runs after the sound settings above have been set on the base class.
        super.startPolaris();
    }

    protected void initFontsAndCset() {
        PlatformVersion version = new PlatformVersion();

        // Ends up true only when a version was parsed and it is below 8.3: JP-8.2 gives true,
        // while JP-8.3, JP-9.0 or an unparsed string give false.
        boolean one_line_input_methods = false;
        boolean version_obtained = true;

        // Platform version has the form "JP-<major>.<minor>[.<build>]"
        String platform = System.getProperty("com.sonyericsson.java.platform");
        // Trace for "JP-8.4.2": start = 3, first '.' at 4, so major = 8; then start = 5, next '.'
        // at 6, so minor = 4. For "JP-7.5" no second dot is found, the end becomes the string
        // length and minor = 5. A string without any dot leaves the version unobtained.
        if (platform != null && platform.indexOf("JP-") != -1) {
            int start = platform.indexOf("JP-") + "JP-".length();
            int endIndex = platform.indexOf(".");
            if (endIndex != -1) {
                version.major = Integer.parseInt(platform.substring(start, endIndex));
                start = ++endIndex;
                endIndex = platform.indexOf(".", start);
                if (endIndex == -1) {
                    endIndex = platform.length();
                }
                version.minor = Integer.parseInt(platform.substring(start, endIndex));
            }
            else
				version_obtained = false;
        }
        else
            version_obtained = false;
        
        // JP-8.3
        if (version_obtained == false || (version.major == 8 && version.minor >= 3) || version.major > 8)
            one_line_input_methods = false;
        else
            one_line_input_methods = true;

        // Language and charset
		if (!"he".equals("he") && !"he".equals("ar")) {
	        m_pFirstCharset = new Language(false);
		} else {
			// The test above compares literals only: "he".equals("he") is true, so this
			// HebrewCharset branch is the one taken.
			m_pFirstCharset = new HebrewCharset(one_line_input_methods);
		}
	           
	    if ("enuk".equals("")) {
	        m_pSecCharset = null;
	    }
        else if ("enuk".equals("he") || "enuk".equals("ar")) {
            m_pSecCharset = new HebrewCharset(one_line_input_methods);
        } 
        else if (!one_line_input_methods && "he".equals("ar")) {
            m_pSecCharset = new Language(true);
        }
        else {
            // "enuk" matches none of "", "he" or "ar", and "he".equals("ar") is false, so this
            // branch supplies the second charset.
            m_pSecCharset = new Language(false);
        }

        initLanguageAndMenuName();

        // Both flags stay true when no version was parsed; from 8.3 custom menus are turned off
        // and from 8.4 custom soft keys too, so JP-8.3 keeps only customSoftKeysLayout.
        boolean customSoftKeysLayout = true, customMenuSupport = true;
        
        if (version_obtained) {
            if ((version.minor >= 4 && version.major == 8) || version.major > 8)
                customSoftKeysLayout = false;
            if ((version.minor >= 3 && version.major == 8) || version.major > 8)
                customMenuSupport = false;
        }
                
        UiUtil.configure(m_pFirstCharset, m_pSecCharset, customSoftKeysLayout, customMenuSupport);

        // These defaults are kept unchanged for the emulator; real devices override them in the
        // switch below.
        int antialias = 1;
        int charSpace = -2;
        int lineSpace = -2;
        int fontColor = 0;
        switch (deviceClass) {
            case SE_EMULATOR: /*do nothing*/ break;
            case SE_WVGAP:  
                antialias = 1;
                lineSpace = 0;
                fontColor = 1; 
                // On this model only, character spacing becomes -14 instead of -2.
                if (platformString.startsWith("SonyEricssonX123i")) {
                    charSpace = -14;
                }
                break;
            // SE_FEATURE and SE_SMARTP share these values: no antialiasing, charSpace -3,
            // lineSpace 0, fontColor -1.
            default:        
                antialias = 0;
                lineSpace = 0;
                fontColor = -1; 
                charSpace = -3;
        }

        // Section containing an instantiation of the desired fonts
        Settings.smallFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), antialias, charSpace, lineSpace, fontColor);
        // Every TextStyle built here gets the same four metrics chosen above; only the system
        // font's size and weight vary.
        Settings.mediumFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), antialias, charSpace, lineSpace, fontColor);
        Settings.largeFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE), antialias, charSpace, lineSpace, fontColor);

        Settings.smallBoldFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), antialias, charSpace, lineSpace, fontColor);
        Settings.mediumBoldFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), antialias, charSpace, lineSpace, fontColor);
        Settings.largeBoldFont = new TextStyle(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), antialias, charSpace, lineSpace, fontColor);

        Settings.emulatorFont = new FontHolder(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The workaround is applied only when running in the emulator.
        if (m_isEmulator) { TextStyle.applyEmulatorWorkaround(Settings.emulatorFont); }

        // End font section
    }

    /**
     * Order matters: m_pApp is set before the view receives it as screen manager, app.initialize
     * runs before the view is wired, and both Settings flags are raised before app.start().
     */
    protected void runPolaris() {
        String appName = getAppProperty("Application-Name");
        AppController app = new AppController(this, appName);
        m_pApp = app;
        
        LaunchParams launchParams = new LaunchParams();
        app.initialize(mainView, launchParams);
        
        mainView.setScreenManager(m_pApp);
        mainView.setFonts(null, null, null, null);

        // A model whose platform string contains this name gets a panel reset instead of a plain
        // menu clear.
        if (this.platformString.indexOf("SonyEricssonK850i") >= 0) {
            mainView.resetPanels(0, 4, false, false, false);
        } else {
            mainView.clearMenus(false);
        }
        
        mainView.forwardInput(m_pFirstCharset, m_pSecCharset, Settings.mediumBoldFont);

        Settings.polarisRunning = true;
        Settings.hostReady = true;
        
        app.start();        
    }

    /**
     * Creates the store manager on first request and returns the same instance afterwards.
     */
    public RecordStoreManager getStoreManager() {
        if (m_pStoreManager == null) {
            m_pStoreManager = new RecordStoreManager();
        }
        return m_pStoreManager;
    }

    
	/**
	 * Fills the parallel arrays ids and data and returns how many entries were set (0 to 2): the
	 * Bluetooth address first as type 8, then the IMEI as type 7 if a slot remains. Bluetooth
	 * failures are swallowed, so with ids.length 1 a working Bluetooth stack fills the only slot
	 * and the IMEI is skipped, while a failing one leaves slot 0 for the IMEI. data must be at
	 * least as long as the number of entries filled.
	 */
	public int fillUniqueIDs(byte ids[], String data[])
	{		
		int nIdsFilled = 0;
		
		if( ids.length > 0 ) {
			try {
				// Attempt to retrieve our Bluetooth address, which gets used as the unique ID
				String btaddr = LocalDevice.getLocalDevice().getBluetoothAddress();
				
				if( null != btaddr && btaddr.length() > 0 ) {
					ids[0] = 8; // Bluetooth address
					data[0] = btaddr;
					++nIdsFilled;
				}
			}
			catch( Exception e ) {
			}
		}
		
		if( ids.length > nIdsFilled ) {
			String imei = null;

			// The emulator uses a fixed digit string and does not query the system property.
			if( m_isEmulator ) {
				imei = "000000000000000";
			}
			else {
				imei = System.getProperty("com.sonyericsson.imei");
			}

			if( null != imei && imei.trim().length() > 0 ) {
				int nIndex = 0;

				// Drops everything up to "IMEI" plus one separator character, e.g. "IMEI:12345"
				// starts at index 0 and becomes "12345".
				if( ( nIndex = imei.indexOf( "IMEI" ) ) >= 0 )
					imei = imei.substring( nIndex + "IMEI".length() + 1 );

				ids[nIdsFilled] = 7; // IMEI
				data[nIdsFilled] = imei;
				++nIdsFilled;
			}
		}
		
		return nIdsFilled;
	}

    /**
     * Returns the platform string up to the first '/', e.g. "ABC/R1A" gives "ABC", or the whole
     * string when there is no slash. A null platform or an empty result, as with "/R1A", falls
     * back to "SonyEr"; the emulator always reports "SE_EMULATOR".
     */
    public String getHandsetType() {
        String retval = null;

        if (m_isEmulator) {
            retval = "SE_EMULATOR";
        }
        else {
            if (platformString != null) {
                int endIndex = 0;

                if ((endIndex = platformString.indexOf("/")) >= 0) {
                    if (endIndex < platformString.length())
                        retval = platformString.substring(0, endIndex);
                } else {
                    retval = platformString;
                }
            }
        }

        if (retval == null || (retval != null && retval.length() == 0)) {
            retval = "SonyEr";
        }

        return retval;
    }

    /**
     * Retrieve the firmware version part of the platform string
     *
     * @return String       The firmware version
     */
    public String getFirmwareVersion() {
        String retval = null;
        if (!m_isEmulator) {
            int endIndex = -1;
            if (platformString != null) {
                if ((endIndex = platformString.indexOf("/")) >= 0) {
                    retval = platformString.substring(endIndex+1);
                }
            }
        }
        return retval;
    }

    /**
     * Retrieve a string identifying the user's device
     *
     * @return String       The device identifier
     */
    public String getDeviceName() {
        // Prefers the Bluetooth friendly name on a real device; a BluetoothStateException, a null
        // name or an empty name falls back to getHandsetType.
        String name = null;

        if (!m_isEmulator) {
            try {
                LocalDevice dev = LocalDevice.getLocalDevice();
                if(dev != null) {
                    name = dev.getFriendlyName();
                }
            }
            catch(BluetoothStateException ex) {
                // Do nothing
            }
        }

        if (name == null || name.length() == 0) {
            name = getHandsetType();
        }

        return name;
    }

    /**
     * The emulator gets a separate reader. On a device, goConnectToGps runs first when
     * AppSettings.gpsUrl is empty, and the NMEA reader is then built from whatever gpsUrl holds
     * afterwards.
     */
    public GpsReader getGPSReader() {

        if (m_isEmulator) {
            return new EmulatorGpsReader();
        } else {
            if (AppSettings.gpsUrl.length() == 0) goConnectToGps();
            return new NmeaGpsReader(AppSettings.gpsUrl);            
        }
    }

    //================================================================================
    public void goConnectToGps() {

        // Connects and then closes the connector in sequence on the calling thread.
        GpsConnector gpsCon = new GpsConnector( 111, m_pApp, true );
        gpsCon.connect();
	gpsCon.close();
    }

    /**
     * Loaded once by name on the first getSoundPlayer call and cached for later players.
     */
    private static Class goSoundClass;

    public SoundPlayer getSoundPlayer() {
        
        if (m_pSoundPlayer == null) {
            // Built once and reused; it uses m_soundContentType, which startApp sets to
            // audio/mpeg. A missing "go" class surfaces as NoClassDefFoundError from
            // loadClassForName.
            m_pSoundPlayer = new SoundPlayer(m_pApp, 1, m_soundContentType,
                                             (goSoundClass == null) ? (goSoundClass = loadClassForName("go")) : goSoundClass, true);
        }
        
        return m_pSoundPlayer;
    }


    /**
     * Ignored on the emulator. A value of 1 starts a fresh thread running the controller loop, and
     * any other value sets stopped, so the loop ends after its current sleep of up to five
     * seconds.
     */
    public void setBackLight(byte val) { 
    	
        
        if(!m_isEmulator) {
        	
	        if (backlight == null)
	            backlight = new BacklightController(this);
	
	        if (val == 1) {
	            backlight.stopped = false;
	            backlight.t = new Thread(backlight);
	            backlight.t.start();
	        } else {
	            backlight.stopped = true;
	        }
        }
    }
    
    /**
     * Writes four type/value pairs, so both arrays must hold at least four entries; the return
     * value is the number of pairs.
     */
    public byte getTtsValues(byte[] types, String[] values) {
    	types[0] = 1;
    	values[0] = "MP3";
    	types[1] = 4;
    	values[1] = "32";
    	types[2] = 2;
    	values[2] = "4";
    	types[3] = 10;
    	values[3] = "22050";
    	return 4;
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked error so the call can sit
     * inside an expression.
     */
    private static Class loadClassForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}

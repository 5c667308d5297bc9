package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SupportCodeTest {

    // the controller as the app builds it, with the screens it shows kept instead of drawn
    static class App extends AppController {
        final Vector shown = new Vector();

        App(BaseMidlet host) {
            super(host, "SonyEr Navigator");
        }

        public synchronized void show(Widget w) {
            shown.addElement(w);
        }

        Object last() {
            return shown.isEmpty() ? null : shown.lastElement();
        }
    }

    // the midlet without GPS, sound or start-up work
    static class Phone extends BaseMidlet {
        protected void startApp() { }
        protected void initFontsAndCset() { }
        protected void runPolaris() { }
        public GpsReader getGPSReader() { return null; }
        public void setBackLight(byte level) { }
        public SoundPlayer getSoundPlayer() { return null; }
        public RecordStoreManager getStoreManager() { return new RecordStoreManager(); }
    }

    private HttpServer server;
    private final Vector requests = new Vector();
    private App app;

    @Before
    public void setUp() throws Exception {
        StringTableTest.loadStrings();
        // the licence server refuses every code with -62
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nav", ex -> {
            requests.addElement(ex.getRequestBody().readAllBytes());
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write(-62);
            ex.close();
        });
        server.start();
        SettingsPersistenceTest.useMemoryStores("http://127.0.0.1:" + server.getAddress().getPort() + "/nav");
        GpsRegistry.userName = "demo";
        GpsRegistry.password = "secret";
        app = new App(new Phone());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(Vector v, int n) throws InterruptedException {
        for (int i = 0; i < 100 && v.size() < n; i++) Thread.sleep(50);
    }

    @Test
    public void enterCodeSendsTheCodeAndShowsTheRefusal() throws Exception {
        ((AppScreen) app.getScreen(100)).runTask(); // the support screen's Enter code
        assertTrue(app.last() instanceof MenuScreen2);

        ((GameHost) app.getScreen(AppController.VALUE)).submitValue("4711");
        waitFor(requests, 1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream((byte[]) requests.elementAt(0)));
        assertEquals(209, in.readUnsignedByte());
        assertEquals("demo", in.readUTF());
        assertEquals("secret", in.readUTF());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        Payload sent = new Payload();
        sent.read(new DataInputStream(new ByteArrayInputStream(body)));
        assertEquals("4711", ((PlaceRecord) sent.get(2, 0)).title);

        for (int i = 0; i < 100 && !(app.last() instanceof TableScreen); i++) Thread.sleep(50);
        assertTrue(app.last() instanceof TableScreen);
        assertEquals("The code is not valid.", ((GameHost) app.getScreen(AppController.MESSAGE)).text);
    }

    @Test
    public void anEmptyCodeSendsNothing() throws Exception {
        ((Command2) app.getScreen(209)).execute();
        ((GameHost) app.getScreen(AppController.VALUE)).submitValue(" ");
        Thread.sleep(300);
        assertEquals(0, requests.size());
        assertTrue(app.last() instanceof MenuScreen2);
    }

    @Test
    public void aRefusalWithMinus61WaitsOnCommand209InsteadOfAMessage() {
        assertTrue(Prompts.handleError(-61, null, new Payload()));
        assertEquals("none", Prompts.errorMessage((byte) -61, "none"));
        Command2 command = (Command2) app.getScreen(209);
        command.setEnabled(false); // as the help screen's call button leaves it
        command.execute();
        assertTrue(app.shown.isEmpty()); // no code is asked for while a sign-in waits
    }
}

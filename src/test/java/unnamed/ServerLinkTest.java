package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import midlet.SonyEr;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class ServerLinkTest {
    static String url;
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    final Packet[] answer = new Packet[1];
    final Sink panel = p -> {
        synchronized (answer) {
            answer[0] = p;
            answer.notify();
        }
    };

    // the stand-in on a free port, and the application property that names it
    AppController app() throws Exception {
        if (url == null) {
            ServerSocket s = new ServerSocket(0);
            System.setProperty("port", "" + s.getLocalPort());
            s.close();
            server.NavServer.main(new String[] {"demo", "demo"});
            url = "http://127.0.0.1:" + System.getProperty("port") + "/nav";
        }
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (o, m, a) -> "getAppProperty".equals(m.getName()) && "Server-URL".equals(a[0])
                        ? url : host == null ? null : m.invoke(host, a)));
        return new AppController(new SonyEr(), "test");
    }

    Packet awaitAnswer() throws Exception {
        synchronized (answer) {
            if (answer[0] == null) answer.wait(5000);
        }
        return answer[0];
    }

    @After
    public void restore() {
        PlaceSearchTest.reset(host);
    }

    @Test
    public void positionReportGoesToTheServerAndItsAnswerToThePanel() throws Exception {
        AppController app = app();
        GpsRegistry.userName = GpsRegistry.password = "demo";
        app.dispatch(new ByteMessage(SummaryHost.REPORT, SummaryHost.position(32080272, 34773990)), panel);
        PlaceRecord here = (PlaceRecord) awaitAnswer().getPayload().get(2, 0);
        assertEquals("Dizengoff 113", here.street);
        assertEquals("Tel Aviv", here.city);
        assertTrue(!app.isBusy());
    }

    @Test
    public void signInSendsTheRefusedRequestAgainWithTheEnteredAccount() throws Exception {
        app();
        Packet refused = new ByteMessage(SummaryHost.REPORT, SummaryHost.position(32080272, 34773990));
        assertEquals("", refused.user);
        GpsRegistry.failed = refused;
        GpsRegistry.failedSink = panel;
        GpsRegistry.userName = GpsRegistry.password = "demo";
        GpsRegistry.obtain(null, null, -1).handle(null, null, null);
        assertEquals("Tel Aviv", ((PlaceRecord) awaitAnswer().getPayload().get(2, 0)).city);
        assertEquals("demo", refused.user);
        assertNull(GpsRegistry.failed);
    }

    static Packet readBack(Packet p) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p.write(new DataOutputStream(bytes), true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        byte type = in.readByte();
        Packet back = type == 13 ? new EmptySegment() : new ByteMessage(type);
        back.read(in, true, 0);
        assertEquals(-1, in.read());
        return back;
    }

    @Test
    public void everyPacketTypeReadsBackEqual() throws Exception {
        IntPairRecord xy = new IntPairRecord();
        xy.xValue = 34773990;
        xy.yValue = 32080272;
        PlaceRecord place = new PlaceRecord();
        place.title = "Cafe";
        place.street = "Dizengoff 119";
        place.city = "Tel Aviv";
        place.latitude = 32080000;
        place.visited = true;
        Profile mail = new Profile();
        mail.timestamp = 1796895001000L;
        mail.name = "Hello";
        mail.author = "Dana";
        mail.segments = new ByteMessage(22, new Payload().add(xy));
        Profile empty = new Profile();
        empty.notes = "no segment";
        empty.segments = new EmptySegment();
        RecordData inbox = new RecordData();
        inbox.majorVersion = 1;
        inbox.longCount = 1;
        inbox.longBuffer = new long[] {7};
        inbox.itemCount = 2;
        inbox.items = new Profile[] {mail, empty};
        Payload body = new Payload().add(place).add(xy).add(inbox);
        ByteMessage message = new ByteMessage(24, body);
        message.user = "demo";
        message.token = "secret";

        Packet back = readBack(message);
        assertTrue(message.contentEquals(back));
        assertTrue(readBack(new EmptySegment()) instanceof EmptySegment);
        Payload items = back.getPayload();
        assertArrayEquals(body.toBytes(), items.toBytes());
        PlaceRecord place2 = (PlaceRecord) items.get(2, 0);
        assertEquals("Dizengoff 119", place2.street);
        assertEquals(32080000, place2.latitude);
        assertTrue(place2.visited);
        assertEquals(32080272, ((IntPairRecord) items.get(10, 0)).yValue);
        RecordData inbox2 = (RecordData) items.get(16, 0);
        assertEquals(7, inbox2.longBuffer[0]);
        assertEquals(mail, inbox2.items[0]);
        assertEquals(empty, inbox2.items[1]);
        // the stored form of a message (with its version) reads back too
        for (Profile p : inbox.items) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            p.write(new DataOutputStream(bytes), true);
            Profile stored = new Profile();
            stored.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true);
            assertEquals(p, stored);
        }
    }

    @Test
    public void errorCodesGiveTheirTexts() throws Exception {
        StringTableTest.loadStrings();
        assertEquals("Sign-in failed. Check your user name and password.", Prompts.errorMessage((byte) -4, "?"));
        assertEquals("Could not reach the server.", Prompts.errorMessage((byte) -3, "?"));
        assertEquals("The code is not valid.", Prompts.errorMessage((byte) -62, "?"));
        assertEquals("Done.", Prompts.errorMessage((byte) 81, "?"));
        assertEquals(StringTable.getString(29), Prompts.errorMessage((byte) -99, "?"));
        assertEquals("?", Prompts.errorMessage((byte) 5, "?"));
        // -61 and -34 are handled without a text; every other error code reads as a sentence
        for (int code = -128; code < 0; code++) {
            String text = Prompts.errorMessage((byte) code, null);
            assertTrue(code + ": " + text, code == -61 || code == -34 ? text == null : text.endsWith("."));
        }
    }
}

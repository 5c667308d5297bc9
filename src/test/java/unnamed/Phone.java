package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

// The MIDlet started in MicroEmulator as org.microemu.app.Headless starts it (record stores in files under a
// user.home of its own), against the navigation server stand-in on a free port of this machine; the phone's keys
// pressed through the emulator's display. One emulator per test class: surefire gives each class its own JVM.
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    // what the stand-in printed, one line a request
    static final Vector log = new Vector();
    static AppController app;
    private static int seen;
    private static Displayable answered;
    private static String jad;

    static void start() throws Exception {
        if (jad == null) {
            File home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
            ServerSocket free = new ServerSocket(0);
            int port = free.getLocalPort();
            free.close();
            System.setProperty("port", String.valueOf(port));
            final PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                StringBuffer line = new StringBuffer();

                public synchronized void write(int b) {
                    out.write(b);
                    if (b != '\n') line.append((char) b);
                    else {
                        log.addElement(line.toString());
                        line.setLength(0);
                    }
                }
            }, true));
            server.NavServer.main(new String[] {"demo", "demo", "stubs/server/inbox.txt"});
            File f = new File(home, "SonyEr.jad");
            Files.writeString(f.toPath(), Files.readString(new File("SonyEr.jad").toPath())
                    .replace("127.0.0.1:8642", "127.0.0.1:" + port));
            jad = f.getPath();
        }
        AppController.instance = null;
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "midlet.SonyEr",
                "--propertiesjad", jad});
        waitFor(() -> AppController.instance != null && AppController.instance.getState() == 100);
        app = AppController.instance;
        settle();
    }

    // the controller shows a screen before the canvas has taken it: wait for the canvas
    static void settle() {
        waitFor(() -> field(BlinkingCanvas.instance, "currentScreen") == field(app, "current"));
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // the phone switched off and on again: what the MIDlet kept in its record stores is all that stays
    static void restart() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        start();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // each key pressed and released; a positive key is a character key ('0'-'9', '*', '#')
    static void press(int... keys) {
        for (int k : keys) {
            display().keyPressed(k);
            display().keyReleased(k);
            pause(60);
        }
    }

    // text typed by multi-tap: each letter its key pressed as often as its place, RIGHT ends the letter
    static void type(String text) {
        String[] pad = {" 0", ".,?!'-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        for (char c : text.toLowerCase().toCharArray()) {
            for (int k = 0; k < 10; k++) {
                int n = pad[k].indexOf(c);
                for (int i = 0; i <= n; i++) press('0' + k);
                if (n >= 0) break;
            }
            press(RIGHT);
        }
    }

    // back to the main menu, focus moved to the entry, selected
    static void choose(int entry) {
        for (int i = 0; i < 6 && state() != 100; i++) {
            int from = state();
            press(CLEAR);
            waitFor(() -> state() != from);
        }
        BaseScreen menu = (BaseScreen) screen();
        for (int f = menu.focusIndex; f != entry; f += f < entry ? 1 : -1) press(f < entry ? DOWN : UP);
        waitFor(() -> menu.focusIndex == entry);
        press(FIRE);
    }

    static int state() {
        return app.getState();
    }

    static Widget screen() {
        return Widget.shown;
    }

    // the login form the server's -4 brings up (a new one each time), answered as a user does
    static void signIn(String user, String password) {
        waitFor(() -> display().getCurrent() instanceof Form && display().getCurrent() != answered);
        Form form = (Form) display().getCurrent();
        answered = form;
        ((TextField) form.get(2)).setString(user);
        ((TextField) form.get(3)).setString(password);
        display().commandAction(command(form, 0), form);
    }

    static Command command(Displayable d, int index) {
        try {
            java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Command) ((Vector) m.invoke(d)).elementAt(index);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // the next line the stand-in prints that starts with the text, after those an earlier call returned
    static String served(String start) {
        waitFor(() -> {
            for (; seen < log.size(); seen++) {
                if (((String) log.elementAt(seen)).startsWith(start)) return true;
            }
            return false;
        });
        return (String) log.elementAt(seen++);
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return;
            pause(50);
        }
        fail("timed out");
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}

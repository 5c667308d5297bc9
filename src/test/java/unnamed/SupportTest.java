/*
 * Tests the support screen's code entry. A code sent before signing in is turned away with -4, and
 * after signing in it is sent again and refused with -62. A -61 error leads back through the same
 * screen. The tests run in name order on one phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In this order: t2 takes up the request t1 had refused.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SupportTest {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    private static void refused() {
        assertTrue(served("code from 'demo' signing in").endsWith("error -62 (code '4711' refused)"));
        waitFor(() -> state() == AppController.MESSAGE
                && StringTable.getString(30).equals(((GameHost) app.getPanel(AppController.MESSAGE)).text));
        assertTrue(screen() instanceof TableScreen);
    }

    @Test
    public void t1EnterCodeIsSentAfterSigningInAndRefused() {
        // LEFT_SOFT and '1' open the support screen from the main menu.
        press(LEFT_SOFT, '1');
        waitFor(() -> screen() instanceof SupportScreen);
        BaseScreen support = (BaseScreen) screen();
        assertEquals("To leave the demo, enter your activation code or call support.", support.row(0).text);
        assertEquals(StringTable.getString(559), new String(support.getFocused().caption));
        press(FIRE);
        waitFor(() -> state() == AppController.VALUE);
        assertTrue(screen() instanceof MenuScreen2);
        // The code is keyed as '#' followed by 4711 and sent by FIRE, DOWN, FIRE.
        press('#', '4', '7', '1', '1', FIRE, DOWN, FIRE);
        assertTrue(served("code from ''").endsWith("error -4 (sign-in needed)"));
        signIn("demo", "demo");
        refused();
    }

    @Test
    public void t2AfterMinus61EnterCodeSignsInAndSendsTheRefusedRequestAgain() {
        // handleError with -61 must return true, and RIGHT_SOFT then leads to the support screen.
        assertTrue(Prompts.handleError(-61, null, new Payload()));
        press(RIGHT_SOFT);
        waitFor(() -> screen() instanceof SupportScreen);
        press(FIRE);
        signIn("demo", "demo");
        refused();
        // Leaves the message and opens the code entry again, which must reach state VALUE.
        press(RIGHT_SOFT, FIRE);
        waitFor(() -> state() == AppController.VALUE);
    }

    @Test
    public void t3ErrorTexts() {
        // Codes with their own text return it, while -61 and 5 return the fallback passed in.
        String none = "-";
        assertEquals("Sign-in failed. Check your user name and password.", Prompts.errorMessage((byte) -4, none));
        assertEquals("Street not found.", Prompts.errorMessage((byte) -30, none));
        assertEquals("House number not found.", Prompts.errorMessage((byte) -31, none));
        assertEquals("Start point not found.", Prompts.errorMessage((byte) -40, none));
        assertEquals(none, Prompts.errorMessage((byte) -61, none));
        assertEquals("The code is not valid.", Prompts.errorMessage((byte) -62, none));
        assertEquals("Something went wrong. Try again.", Prompts.errorMessage((byte) -99, none));
        assertEquals("Done.", Prompts.errorMessage((byte) 81, none));
        assertEquals(none, Prompts.errorMessage((byte) 5, none));
    }
}

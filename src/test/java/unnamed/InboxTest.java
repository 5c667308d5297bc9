/*
 * Drives the inbox through the key presses a user makes. The tests run in name order on one
 * started app, so each continues from the state the last one left. The helpers wait for the
 * sign-in form or the message list to change, read the enabled commands and read the message
 * panel's text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// In this order: sign-in from the inbox, then the inbox as the stand-in keeps it (message 1 deleted in t2).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InboxTest {

    @BeforeClass
    public static void setUp() throws Exception {
        start();
    }

    private static String loginText(Form after) {
        // Waits for a Form other than the one shown before, so a repeated sign-in prompt is told
        // apart from the first; the form's first item holds the prompt text.
        waitFor(() -> display().getCurrent() instanceof Form && display().getCurrent() != after);
        return ((StringItem) ((Form) display().getCurrent()).get(0)).getText();
    }

    private static BaseScreen list(int rows) {
        waitFor(() -> screen() instanceof MessageMenu && ((BaseScreen) screen()).rows.size() == rows);
        return (BaseScreen) screen();
    }

    private static boolean offers(int textId) {
        for (int i = 0; i < screen().commands.size(); i++) {
            Button b = (Button) screen().commands.elementAt(i);
            // Only enabled commands count as offered.
            if (b.textId == textId && b.enabled) return true;
        }
        return false;
    }

    private static String message() {
        return ((GameHost) app.getPanel(AppController.MESSAGE)).text;
    }

    @Test
    public void t1InboxAsksToSignInAndAgainAfterAWrongPassword() {
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        // Without a user the server refuses with the sign-in error and the form shows prompt
        // string 358. A wrong password is refused twice, and the new form then shows string 359.
        assertTrue(served("inbox from ''").endsWith("error -4 (sign-in needed)"));
        assertEquals(StringTable.getString(358), loginText(null));
        Form first = (Form) display().getCurrent();
        signIn("demo", "wrong");
        assertTrue(served("inbox from 'demo'").endsWith("error -4 (sign-in needed)"));
        assertTrue(served("inbox from 'demo'").endsWith("error -4 (sign-in needed)"));
        assertEquals(StringTable.getString(359), loginText(first));
        signIn("demo", "demo");
        assertTrue(served("inbox from 'demo'").endsWith("list: 2 in the inbox"));
        BaseScreen inbox = list(2);
        assertEquals(AppController.INBOX, state());
        assertEquals("Dinner tonight", inbox.row(0).text);
        assertEquals("Meeting moved", inbox.row(1).text);
    }

    @Test
    public void t2MessageReadThenDeletedAfterItsConfirmation() {
        // Options item 1 marks every message read; the test waits until the first message is
        // opened before selecting it.
        press(LEFT_SOFT, '1');
        assertTrue(served("inbox from 'demo'").endsWith("mark read all: 2 in the inbox"));
        waitFor(() -> ((MessageController) app.getPanel(AppController.INBOX)).getMessage(0).opened);
        press(FIRE);
        waitFor(() -> state() == AppController.ITEM);
        Model item = (Model) app.getPanel(AppController.ITEM);
        assertEquals("Dinner tonight", item.title);
        assertEquals("Meet me at Cafe Dizengoff at eight.", item.note);
        assertEquals(4, item.getLevel());
        assertTrue(offers(385) && offers(386));
        // From the open message these keys reach the delete confirmation, whose text names the
        // message.
        press(RIGHT_SOFT, LEFT_SOFT, '4');
        waitFor(() -> state() == AppController.CHOICE);
        assertTrue(screen() instanceof TextMenuScreen);
        assertEquals("Delete: Dinner tonight?", ((GameHost) app.getPanel(AppController.CHOICE)).text);
        // Dismissing the confirmation with the right soft key leaves both messages; the second
        // delete is confirmed with FIRE, and the server then lists one message.
        press(RIGHT_SOFT);
        list(2);
        press(LEFT_SOFT, '4', FIRE);
        assertTrue(served("inbox from 'demo'").endsWith("delete 1: 1 in the inbox"));
        assertEquals("Meeting moved", list(1).row(0).text);
    }

    @Test
    public void t3ReplyAsksForANumberThenGoesToTheServer() {
        press(FIRE);
        waitFor(() -> state() == AppController.ITEM);
        press(LEFT_SOFT, '6');
        waitFor(() -> state() == AppController.INPUT);
        InputForm form = (InputForm) screen();
        assertEquals("Office", ((OptionList) form.rowById(0)).value);
        // Submitting before a number is entered shows string 104. Going back keeps focus on row 1,
        // where the number is then typed before the form is sent.
        press(DOWN, DOWN, FIRE);
        waitFor(() -> state() == AppController.MESSAGE);
        assertTrue(screen() instanceof TableScreen);
        assertEquals(StringTable.getString(104), message());
        press(RIGHT_SOFT);
        waitFor(() -> state() == AppController.INPUT);
        assertSame(form.rowById(1), form.getFocused());
        press('#', '0', '3', '5', '5', '5', FIRE, DOWN, DOWN, FIRE);
        // The server line shows the recipient name from row 0, the typed digits and the message
        // being replied to.
        assertTrue(served("send from 'demo'").contains("to 'Office' <03555>: reply to message 2 'Meeting moved'"));
        waitFor(() -> state() == AppController.ITEM);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class InboxTest {
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    GuidanceTest.Host app;
    MessageController inbox;

    @Before
    public void setUp() throws Exception {
        app = PlaceSearchTest.start(host);
        inbox = (MessageController) app.getPanel(AppController.INBOX);
    }

    @After
    public void restore() {
        PlaceSearchTest.reset(host);
        BlinkingCanvas.instance = null;
        BlinkingCanvas.screenManager = null;
    }

    // what the stand-in was asked to send
    static List sent() throws Exception {
        Field f = Class.forName("server.NavServer").getDeclaredField("sent");
        f.setAccessible(true);
        return (List) f.get(null);
    }

    MessageInfo[] loaded(int count) throws Exception {
        PlaceSearchTest.await(() -> inbox.getMessages() != null && inbox.getMessages().length == count);
        return inbox.getMessages();
    }

    // the inbox as the stand-in answers an action
    MessageInfo[] answer(Runnable action) throws Exception {
        MessageInfo[] before = inbox.getMessages();
        action.run();
        PlaceSearchTest.await(() -> inbox.getMessages() != before);
        return inbox.getMessages();
    }

    @Test
    public void unreadMailOnTheServerShowsTheNewMailIconAndOpeningMarksItRead() throws Exception {
        AppController.hasNewMessages();
        MessageInfo[] m = loaded(2);
        assertTrue(AppController.hasNewMessages());
        assertEquals("Dinner tonight", m[0].subject);
        assertEquals("050-5550111", m[0].sender.phone);
        assertEquals("Dana", m[0].replyTo);
        assertTrue(answer(() -> inbox.open(0))[0].opened);
        Model details = (Model) app.shown;
        assertEquals("Dinner tonight", details.title);
        assertEquals("Meet me at Cafe Dizengoff at eight.", details.line3);
        assertEquals(4, details.getLevel());
        assertTrue(AppController.hasNewMessages());
        answer(() -> inbox.setAll(true));
        assertFalse(AppController.hasNewMessages());
    }

    @Test
    public void theDetailsButtonsActOnTheOpenedMessage() throws Exception {
        loaded(2);
        answer(() -> inbox.open(1));
        Model details = (Model) app.shown;
        assertFalse(answer(() -> details.setFlag(false))[1].opened);
        details.onOption7();
        GameHost folder = (GameHost) app.shown;
        folder.submitValue("Saved");
        MessageInfo[] left = loaded(1);
        assertEquals("Dinner tonight", left[0].subject);
    }

    @Test
    public void aDeletedMessageStaysDeletedAfterAReload() throws Exception {
        loaded(2);
        assertEquals(1, answer(() -> inbox.delete(0)).length);
        MessageInfo[] m = answer(() -> inbox.request(0, -1));
        assertEquals(1, m.length);
        assertEquals("Meeting moved", m[0].subject);
    }

    @Test
    public void aReplyNeedsANumberAndIsSentWithTheNameCutAt30() throws Exception {
        loaded(2);
        inbox.getMessage(0).replyTo = "Dana from the office on the fourth floor";
        inbox.reply(0);
        InputController to = (InputController) app.shown;
        BlinkingCanvas canvas = (BlinkingCanvas) unsafe().allocateInstance(BlinkingCanvas.class);
        canvas.menuItems = new Button[13];
        for (int i = 0; i < 13; i++) canvas.menuItems[i] = new Button((short) 379);
        BlinkingCanvas.instance = canvas;
        BlinkingCanvas.screenManager = app;
        InputForm form = new InputForm(AppController.INPUT, to);
        form.onCreate();
        form.onResume();
        form.onSelect(form.rowById(2));
        assertEquals(StringTable.getString(104), app.message);
        assertSame(form.rowById(1), form.getFocused());
        int before = sent().size();
        ((OptionList) form.rowById(1)).setValue("0501234567");
        form.onSelect(form.rowById(2));
        PlaceSearchTest.await(() -> sent().size() > before);
        String s = (String) sent().get(before);
        assertTrue(s, s.startsWith("to 'Dana from the office on the fo' <0501234567>: reply to message 1"));
    }

    static sun.misc.Unsafe unsafe() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (sun.misc.Unsafe) f.get(null);
    }
}

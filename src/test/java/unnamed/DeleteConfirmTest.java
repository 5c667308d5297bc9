package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class DeleteConfirmTest {
    final MicroEmulator host = MIDletBridge.getMicroEmulator();

    @After
    public void restore() {
        PlaceSearchTest.reset(host);
    }

    @Test
    public void deletingAMessageAsksFirstAndBackKeepsIt() throws Exception {
        GuidanceTest.Host app = PlaceSearchTest.start(host);
        MessageController inbox = (MessageController) app.getPanel(AppController.INBOX);
        inbox.request(0, -1);
        PlaceSearchTest.await(() -> inbox.getMessages() != null);
        MessageInfo[] before = inbox.getMessages();

        inbox.confirmDelete(0);
        GameHost question = (GameHost) app.shown;
        assertEquals(AppController.CHOICE, question.type);
        assertEquals(376, question.firstLabelId);
        assertEquals(380, question.secondLabelId);
        assertTrue(question.text.indexOf("Dinner tonight") > 0);
        question.selectSecond();
        inbox.request(0, -1);
        PlaceSearchTest.await(() -> inbox.getMessages() != before);
        assertEquals("Back deletes nothing", 2, inbox.getMessages().length);

        MessageInfo[] kept = inbox.getMessages();
        inbox.confirmDelete(0);
        question.selectFirst();
        PlaceSearchTest.await(() -> inbox.getMessages() != kept);
        assertEquals(1, inbox.getMessages().length);
        assertEquals("Meeting moved", inbox.getMessages()[0].subject);
    }
}

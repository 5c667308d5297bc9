/*
 * Starts the emulated handset once for all tests. The tests check the request the inbox sign-in
 * sends and that the voice player is free again after a prompt. They also check how the SonyEr
 * device turns handset key codes into the codes the screens read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import midlet.SonyEr;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeviceTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        start();
    }

    @Test
    public void signInFromTheInboxDescribesTheHandset() {
        press(DOWN, DOWN, DOWN, DOWN, FIRE); // Inbox
        signIn("demo", "demo");
        // The expected text is the full request line the server recorded for this sign-in.
        assertEquals("inbox from 'demo' signing in on ids 7=000000000000000, TTS 1=MP3 4=32 2=4 10=22050, "
                + "handset 'SE_EMULATOR', firmware '', device 'SE_EMULATOR': list: 2 in the inbox", served("inbox from 'demo'"));
        waitFor(() -> state() == 184);
    }

    // the player is made at the start, so its thread waits for the first prompt
    @Test
    public void theGuidancesFirstPromptLeavesThePlayerFreeAgain() {
        AppSettings.optionMask |= 8; // voice prompts on
        // The player must be free before the prompt as well as after it.
        assertTrue(app.canPlaySound());
        app.playClips(new int[] {1}, 1, 0); // no clip ships: done at once
        waitFor(() -> app.canPlaySound());
    }

    @Test
    public void keysMapToTheCodesTheScreensRead() {
        SonyEr phone = (SonyEr) app.device;
        int[] keys = {UP, DOWN, LEFT, RIGHT, FIRE, LEFT_SOFT, RIGHT_SOFT, CLEAR, -11, '5', '#'};
        int[] codes = {Widget.KEY_UP, Widget.KEY_DOWN, 0x20000, 0x40000, Widget.KEY_FIRE, PanelView.LSK, PanelView.RSK,
                Widget.KEY_CLEAR, Widget.KEY_BACK, '5', '#'};
        // Each key must give the same code on press and on release; the left and right arrows have
        // no Widget constant, so their codes are written out.
        for (int i = 0; i < keys.length; i++) {
            assertEquals(codes[i], phone.keyPressed(keys[i], 13));
            assertEquals(codes[i], phone.keyReleased(keys[i], keys[i], 13));
        }
        assertEquals(0, phone.keyPressed(-20, 13)); // no such key
        assertEquals(0, phone.keyReleased(UP, DOWN, 13)); // released without its press
    }
}

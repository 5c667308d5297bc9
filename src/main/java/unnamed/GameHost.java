/*
 * A dialog panel holding the value, text and item choices of the current prompt. submitValue,
 * selectFirst and selectSecond record the answer in choice, go back and then run the target
 * callback. The static helpers build a screen header that can show GPS, account or destination
 * state, and fetch status icons through a cache.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class GameHost extends Panel {
    public int helpTopic;
    public int helpVariant;
    public String currentValue = "";
    public int firstLabelId;
    public int secondLabelId;
    public String text = "";
    public boolean centered;
    public String[] items;
    public String selected;
    // what the last dialog answered: 0 = value entered, 1 = first command, 2 = second command
    public int choice;
    public Runnable target;

    public GameHost(int id, AppController app) {
        super(id, app);
    }

    public final void submitValue(String value) {
        // null is stored as an empty string, so currentValue is never null for the target.
        currentValue = value == null ? "" : value;
        answer(0);
    }

    public final String getText() {
        return text;
    }

    public final String[] getItems() {
        return items;
    }

    public final String getSelection() {
        return selected;
    }

    public final void selectFirst() {
        answer(1);
    }

    public final void selectSecond() {
        answer(2);
    }

    private void answer(int n) {
        choice = n;
        // choice is set before goBack and the target run, so the target can read which answer was
        // given.
        listener.goBack();
        if (target != null) {
            target.run();
        }
    }

    public static char[] formatHeader(AppController app, boolean withState, int textId) {
        String s = textId >= 0 ? StringTable.getString(textId) : Settings.title;
        if (withState) {
            Account account = new Account();
            app.session.load(account);
            // GPS status other than 2 shows string 120; otherwise an account status other than 1
            // shows string 127; otherwise the first payload place replaces the title or textId
            // text.
            if (app.device.getGPSReader().getStatus() != 2) {
                s = StringTable.getString(120);
            } else if (account.status != 1) {
                s = StringTable.getString(127);
            } else if (app.session.payload != null && app.session.payload.get(2, 0) != null) {
                s = ((PlaceRecord) app.session.payload.get(2, 0)).format(false);
            }
        }
        // A missing string gives an empty array instead of null.
        return s == null ? new char[0] : s.toCharArray();
    }

    public static Image createImage(int id, Hashtable cache, boolean keep) {
        if (id < 0) {
            return null;
        }
        Integer key = new Integer(id);
        Image image = (Image) cache.get(key);
        if (image == null) {
            // A route record image is tried first, then a resource: the destination image for id
            // 32, the plan-route image for any other id.
            image = new RouteRecord(3, null, 0, id, 0).getImage();
            if (image == null) {
                image = ImageCache.getImage(id == 32 ? "/i/general/destination.png" : "/i/general/plan_route.png");
            }
            // Only kept images are cached; with keep false each call builds the image again.
            if (keep && image != null) {
                cache.put(key, image);
            }
        }
        return image;
    }
}

/*
 * Drives a place search screen with a text query, a cycling category and an area centred either on
 * the user's position or on the route destination. search sends a SEARCH message with the area's
 * position and the query, and marks the model busy. onEvent hands the answer to the LIST screen
 * only while still busy, so stop() makes a late answer be ignored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SettingsModel extends Panel implements Sink {
    public static final int SEARCH = 21;
    private static final String[] CATEGORIES = {"All", "Fuel", "Food", "Parking", "Hotels", "Hospitals"};
    private String text = "";
    private int category;
    // where to search: code 11 = around my position, 12 = my position is unknown, 0 = around the destination
    private PlaceRecord near = new PlaceRecord();
    private boolean busy;

    public SettingsModel(int id, AppController app) {
        super(610, app);
        near.code = 11;
    }

    public final Image getNearIcon() {
        return ImageCache.getImage(near.code == 0 ? "/i/general/destination.png" : "/i/general/my_location.png");
    }

    public final int getCategory() {
        return category;
    }

    public final Image categoryIcon(int category) {
        return ImageCache.getImage("/i/general/poi.png");
    }

    public static String categoryName(int category) {
        // Out-of-range categories fall back to 0, "All".
        return CATEGORIES[category >= 0 && category < CATEGORIES.length ? category : 0];
    }

    public final void stop() {
        busy = false;
    }

    public final void updateNear() {
        // Only the own-position area is refreshed; an area around the destination keeps its
        // coordinates.
        if (near.code != 0) {
            Account here = new Account();
            listener.session.load(here);
            // A status of 1 from the session means the position is known (11), any other value
            // unknown (12).
            near.code = here.status == 1 ? 11 : 12;
            near.title = StringTable.getString(258);
            near.latitude = here.lat;
            near.longitude = here.lon;
        }
    }

    public final void setQuery(String value) {
        text = Handler.text(value);
        // The processed text is also passed to Lists.add.
        Lists.add(text);
    }

    public final void search(boolean search) {
        if (!search) {
            return;
        }
        updateNear();
        PlaceRecord query = new PlaceRecord();
        query.title = text;
        query.category = category;
        busy = true;
        listener.dispatch(new ByteMessage(SEARCH, SummaryHost.position(near.latitude, near.longitude).add(query)), this);
    }

    public final void toggleNear() {
        PlaceRecord to = listener.session.destination;
        // Switches to the destination only when searching around the own position and a route is
        // loaded; the area then shares the session's destination record. Otherwise it goes back to
        // the own position.
        if (near.code != 0 && listener.session.routes.isReady()) {
            near = to;
        } else {
            near = new PlaceRecord();
            near.code = 11;
            updateNear();
        }
        listener.showScreen(this);
    }

    public final void nextCategory() {
        // Cycles through the six categories and wraps from 5 to 0.
        category = (category + 1) % CATEGORIES.length;
        listener.showScreen(this);
    }

    public final boolean isReady() {
        return !busy;
    }

    public final PlaceRecord getNear() {
        return near;
    }

    public final void onEvent(Packet answer) {
        if (!busy) {
            return;
        }
        busy = false;
        ((DataSource) listener.getScreen(AppController.LIST)).load(answer.getPayload(), 0);
    }
}

/*
 * Route-planning panel. It builds a request from the current position to a destination, with
 * route-type and avoidance options, and dispatches it. On the answer it loads the returned places
 * and route into the session, refreshes the list screen and opens panel 400. The region tables
 * hold one entry, so region index 0 picks the country code.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Handler extends Panel implements Sink {
    public static final int ROUTE = 20;
    private static final String[] NAMES = {"Israel"};
    private static final String[] CODES = {"IL--"};
    public int mode;
    /**
     * Index into NAMES and CODES; with one entry only 0 is in range.
     */
    private static int region;

    public Handler(int id, AppController app) {
        super(601, app);
    }

    public static int getRegionIndex() {
        return region;
    }

    static void setRegionIndex(int index) {
        region = index;
    }

    public static String[] getRegionNames() {
        return NAMES;
    }

    public static Image[] getRegionIcons() {
        return new Image[] {ImageCache.getImage("/i/general/destination.png")};
    }

    public static String getCountryCode() {
        return CODES[getRegionIndex()];
    }

    public final void openSearch(AppScreen from) {
        listener.showPanel(610);
    }

    public final void startRoute(String city, String street, String houseNumber, String crossStreet, String country) {
        PlaceRecord to = new PlaceRecord();
        to.city = text(city);
        to.street = text(street);
        to.title = text(houseNumber);
        // The cross street is kept only in mode 1.
        to.notes = mode == 1 ? text(crossStreet) : "";
        // The postcode field carries the country code, defaulting to the current region's.
        to.postcode = country == null ? getCountryCode() : country;
        route(to);
    }

    // route from the current position to a place
    public final void route(PlaceRecord to) {
        Session s = listener.session;
        Account here = new Account();
        s.load(here);
        PlaceRecord from = new PlaceRecord();
        from.code = 11;
        from.latitude = here.lat;
        from.longitude = here.lon;
        IntPairRecord options = new IntPairRecord();
        options.xValue = AppSettings.routeTypeIndex;
        // tolls, then the option rows: highways (bit 1), ferries (2), unpaved roads (4)
        options.yValue = (AppSettings.avoidTolls ? 1 : 0) | (AppSettings.optionMask & 7) << 1;
        listener.dispatch(new ByteMessage(ROUTE, new Payload().add(from).add(to).add(options)), this);
    }

    public final void onEvent(Packet answer) {
        Session s = listener.session;
        try {
            // The answer holds a places payload followed by the route data, read from the same
            // stream.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(((ByteMessage) answer).data));
            Payload places = new Payload();
            places.read(in);
            synchronized (s.routes) {
                s.routes.load(in);
            }
            // Origin and destination are replaced only when places.get(2, 1) returns an item.
            if (places.get(2, 1) != null) {
                s.origin = (PlaceRecord) places.get(2, 0);
                s.destination = (PlaceRecord) places.get(2, 1);
            }
        } catch (Exception e) {
            // On any failure a message is shown and the method returns before the session is
            // marked active.
            listener.showMessage(null, StringTable.getString(135), 1, -1);
            return;
        }
        // Resets timing and state for the new route before the list screen reloads it.
        s.kind = 0;
        s.startTime = System.currentTimeMillis();
        s.endTime = 0;
        ((DataSource) listener.getScreen(AppController.LIST)).load(s.routes);
        s.state = 2;
        listener.showPanel(400);
    }

    /**
     * null becomes "" and other text is trimmed.
     */
    static String text(String s) {
        return s == null ? "" : s.trim();
    }
}

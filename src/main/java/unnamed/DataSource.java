/*
 * A list panel that shows either a route's instructions or a set of found places. load(RouteStore)
 * clears everything and resets the instruction loader from panel 404. start lets that loader fill
 * a list widget, and each collect call copies the loader's next row into entries. load(Payload,
 * level) instead fills entries and places from a search result and shows the panel, and open hands
 * a chosen place to the item screen. A non-null places marks search mode, which stops collection.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class DataSource extends Panel {
    public Status[] entries;
    PlaceRecord[] places;
    private int level;
    /**
     * Icons keyed by status id, filled by the place load and read through iconFor.
     */
    private Hashtable icons = new Hashtable(8);
    private ThreadedLoader loader;
    private final Vector rows = new Vector();

    public DataSource(int id, AppController app) {
        super(id, app);
    }

    public final Image iconFor(Status status) {
        return GameHost.createImage(status.id, icons, true);
    }

    // a new route: the instruction loader (panel 404, attached to the trip details' controller) reads it again
    public final void load(RouteStore routes) {
        places = null;
        entries = null;
        rows.removeAllElements();
        loader = (ThreadedLoader) listener.getScreen(404);
        // The loader is attached to the trip-details controller, panel 300, only if it has no
        // owner yet.
        if (loader.owner == null) {
            loader.attach((DetailController) listener.getScreen(300));
        }
        loader.resetState();
    }

    // the route's instruction list, also after a search has shown its places here
    public final void showRoute() {
        if (places != null) {
            load(listener.session.routes);
        }
        listener.showPanel(AppController.LIST);
    }

    final void start(Widget list) {
        if (places == null && loader != null) {
            loader.setListener(list);
            loader.start();
            loader.useRecords = true;
        }
    }

    // keeps the loader's row by its index; the list is complete when the loader ends
    final synchronized void collect() {
        // Nothing is collected without a loader or while search results are shown.
        Status s = loader == null || places != null ? null : loader.state;
        if (s == null) {
            return;
        }
        // Row 0 means the loader started over, so earlier rows are dropped.
        if (s.row == 0) {
            rows.removeAllElements();
        }
        // Only the next expected row is appended, so a row reported twice is not duplicated and an
        // out-of-order row is ignored.
        if (s.row >= 0 && s.row == rows.size()) {
            Status r = new Status();
            r.reset();
            r.id = s.id;
            r.start = r.distance = s.start;
            r.end = s.end;
            r.row = s.row;
            r.label = r.primary = s.label;
            // The second line is string 311 followed by the formatted end distance.
            r.secondary = StringTable.getString(311) + ": " + new String(UiUtil.formatNumber(AppSettings.isMetric(), s.end, (byte) 1, ' ', false));
            rows.addElement(r);
        }
        // entries is replaced when rows exist or loader status bit 8 is set, so a finished empty
        // list still clears the old entries.
        if (rows.size() > 0 || (loader.status & 8) != 0) {
            entries = new Status[rows.size()];
            rows.copyInto(entries);
        }
    }

    // one row per place: its distance, name and address; level 4 = the address book
    public final void load(Payload found, int level) {
        this.level = level;
        int n = 0;
        // Counts places until get(2, n) returns null; a null payload gives zero rows.
        while (found != null && found.get(2, n) != null) {
            ++n;
        }
        entries = new Status[n];
        places = new PlaceRecord[n];
        for (int i = 0; i < n; ++i) {
            PlaceRecord p = places[i] = (PlaceRecord) found.get(2, i);
            Status s = entries[i] = new Status();
            s.reset();
            // Ids are 1000 plus the category; every row in one load gets the same icon, the
            // address book one at level 4 and the place one otherwise.
            s.id = 1000 + p.category;
            Image icon = ImageCache.getImage(level == 4 ? "/i/general/address_book.png" : "/i/general/poi.png");
            if (icon != null) {
                icons.put(new Integer(s.id), icon);
            }
            s.distance = p.distance;
            s.primary = p.title;
            s.secondary = p.format(false);
            s.row = (short) i;
        }
        listener.showScreen(this);
    }

    public final void open(int index) {
        if (places != null && index >= 0 && index < places.length) {
            ((Model) listener.getScreen(AppController.ITEM)).show(places[index], level);
        }
    }
}

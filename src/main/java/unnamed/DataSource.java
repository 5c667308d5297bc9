package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class DataSource extends Panel {
    public Status[] entries;
    PlaceRecord[] places;
    private int level;
    private Hashtable icons = new Hashtable(8);

    public DataSource(int id, AppController app) {
        super(id, app);
    }

    public final Image iconFor(Status status) {
        return GameHost.createImage(status.id, icons, true);
    }

    // one row per route piece: its length, the manoeuvre at its end and the road
    public final void load(RouteStore routes) {
        places = null;
        Vector rows = new Vector();
        RecordSet records = new RecordSet();
        for (int k = 1; routes.loadRecord(k, records) == 1; ++k) {
            Status s = new Status();
            s.reset();
            RouteRecord road = records.get(1);
            RouteRecord turn = records.get(3);
            s.value = road.distance;
            s.secondary = road.getName();
            if (turn != null) {
                s.label = s.primary = turn.getName();
                s.id = turn.iconId;
                s.end = turn.distance;
                Image image = turn.getImage();
                if (image != null) {
                    icons.put(new Integer(s.id), image);
                }
            }
            s.frame = (short) rows.size();
            rows.addElement(s);
        }
        entries = new Status[rows.size()];
        rows.copyInto(entries);
    }

    // one row per place: its distance, name and address; level 4 = the address book
    public final void load(Payload found, int level) {
        this.level = level;
        int n = 0;
        while (found != null && found.get(2, n) != null) {
            ++n;
        }
        entries = new Status[n];
        places = new PlaceRecord[n];
        for (int i = 0; i < n; ++i) {
            PlaceRecord p = places[i] = (PlaceRecord) found.get(2, i);
            Status s = entries[i] = new Status();
            s.reset();
            s.id = 1000 + p.category;
            Image icon = ImageCache.getImage(level == 4 ? "/i/general/address_book.png" : "/i/general/poi.png");
            if (icon != null) {
                icons.put(new Integer(s.id), icon);
            }
            s.value = p.rank;
            s.primary = p.title;
            s.secondary = p.format(false);
            s.frame = (short) i;
        }
        listener.showScreen(this);
    }

    public final void open(int index) {
        if (places != null && index >= 0 && index < places.length) {
            ((Model) listener.getScreen(AppController.ITEM)).show(places[index], level);
        }
    }
}

package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class DataSource extends Panel {
    public Status[] entries;
    private Hashtable icons = new Hashtable(8);

    public DataSource(int id, AppController app) {
        super(id, app);
    }

    public final Image iconFor(Status status) {
        return GameHost.createImage(status.id, icons, true);
    }

    // one row per route piece: its length, the manoeuvre at its end and the road
    public final void load(RouteStore routes) {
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
}

/*
 * Holds what the detail view shows for a place, address-book entry or opened message. Its actions
 * go to MessageController while a message is shown and use the stored place otherwise. The address
 * book is one serialised Payload kept as record 1 of the "Inca_places" store. It is loaded lazily
 * once per instance and written back after an add or a visited change on a book entry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class Model extends Panel implements Provider {
    private static final String STORE = "Inca_places";
    public Provider node = this;
    public String title;
    public Image icon;
    public String address;
    public String phone;
    public String note;
    public char[] category;
    public char[] link;
    private PlaceRecord place;
    private Payload book;
    private int index;
    private int state;
    /**
     * Set only by show(MessageController, int) and cleared by fill, so it tells the place and
     * message modes apart.
     */
    private MessageController mail;

    public Model(int id, AppController app) {
        super(id, app);
    }

    public final int getState() {
        return state;
    }

    // kind 4: a message
    public final int getLevel() {
        return mail != null ? 4 : 0;
    }

    // state 4: an address book entry
    public final void show(PlaceRecord p, int state) {
        fill(p, state);
        listener.showScreen(this);
    }

    // an opened message: level 4 offers reply (385) and move (386)
    public final void show(MessageController from, int index) {
        MessageInfo m = from.getMessage(index);
        // fill runs first for the sender, and the fields below overwrite its results. Phone and
        // link stay as the sender's.
        fill(m.sender, 0);
        mail = from;
        this.index = index;
        title = m.subject;
        icon = ImageCache.getImage("/i/general/sms_open.png");
        address = m.sender.getAddress(false);
        note = m.text;
        category = null;
        listener.showScreen(this);
    }

    private void fill(PlaceRecord p, int state) {
        mail = null;
        this.place = p;
        this.state = state;
        // Empty strings become null so the view can leave them out.
        title = p.title.length() > 0 ? p.title : null;
        icon = ImageCache.getImage(state == 4 ? "/i/general/address_book.png" : "/i/general/poi.png");
        address = p.format(false);
        phone = p.phone;
        note = p.notes.length() > 0 ? p.notes : null;
        category = SettingsModel.categoryName(p.category).toCharArray();
        // The email wins over the website, and when both are empty there is no link.
        String more = p.email.length() > 0 ? p.email : p.website;
        link = more.length() > 0 ? more.toCharArray() : null;
    }

    // the saved places with their distance from here
    public final void openBook() {
        load();
        Account here = new Account();
        listener.session.load(here);
        // Coordinates are divided by 1e6 to get degrees. Longitude differences are scaled by the
        // cosine of the current latitude.
        double cos = Math.cos(Math.toRadians(here.lat / 1e6));
        for (int i = 0; i < book.items.size(); ++i) {
            PlaceRecord p = (PlaceRecord) book.items.elementAt(i);
            double dx = (p.longitude - here.lon) * cos, dy = p.latitude - here.lat;
            // The distance is -1 without a fix (status other than 1) or when the place has no
            // latitude (MIN_VALUE). Example: dy 1000 and dx 0 give 111.
            p.distance = here.status == 1 && p.latitude != Integer.MIN_VALUE ? (int) (Math.sqrt(dx * dx + dy * dy) * 0.1113195) : -1;
        }
        ((DataSource) listener.getScreen(AppController.LIST)).load(book, 4);
    }

    public final void add(PlaceRecord p) {
        load();
        for (int i = 0; i < book.items.size(); ++i) {
            PlaceRecord q = (PlaceRecord) book.items.elementAt(i);
            // An entry matching on title, formatted address, phone and both coordinates is neither
            // added nor saved again.
            if (q.title.equals(p.title) && q.format(false).equals(p.format(false)) && q.phone.equals(p.phone)
                    && q.latitude == p.latitude && q.longitude == p.longitude) {
                return;
            }
        }
        book.add(p);
        save();
    }

    public final void markRead(boolean read) {
        if (mail != null) {
            mail.setRead(index, read);
            return;
        }
        // The flag is saved only for address-book entries (state 4); for other places it lives in
        // memory.
        place.visited = read;
        if (state == 4) {
            save();
        }
    }

    // sends the place to a phone number
    public final void send() {
        if (mail != null) {
            mail.forward(index);
            return;
        }
        ((InputController) listener.getScreen(AppController.INPUT)).forward(null, new Payload().add(place));
    }

    public final void routeTo() {
        ((Handler) listener.getScreen(601)).route(place);
    }

    public final void call() {
        listener.dial(place.phone);
    }

    public final void addToBook() {
        add(place);
        listener.showMessage(null, StringTable.getString(490), 1, -1);
    }

    /**
     * Only valid while a message is shown, because mail is used without a check.
     */
    public final void reply() {
        mail.reply(index);
    }

    public final void move() {
        mail.move(index);
    }

    private void load() {
        // The book is read once per instance, and later calls reuse the copy in memory.
        if (book != null) {
            return;
        }
        book = new Payload();
        // Opening with false leaves the book empty when the store does not exist.
        RecordStore rs = new RecordStoreManager().open(STORE, false);
        if (rs != null) {
            byte[] data = rs.readRecord(1);
            rs.close();
            try {
                book.read(new DataInputStream(new ByteArrayInputStream(data)));
            } catch (Exception e) {
                book.items.removeAllElements();
            }
        }
    }

    private void save() {
        byte[] data = book.toBytes();
        // Opening with true lets the store be created, and the whole book replaces record 1.
        RecordStore rs = new RecordStoreManager().open(STORE, true);
        if (rs != null) {
            rs.writeRecord(1, data, 0, data.length);
            rs.close();
        }
    }
}

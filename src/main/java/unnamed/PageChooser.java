/*
 * On show, fills the list with the owner's region names and icons. The first time, it fetches them
 * from Handler and caches them in the owner, then preselects the stored region. Picking an entry
 * stores its index in the owner and Handler, writes the entry's text into the owner's row 1 and
 * closes the list.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// The list of regions for the route screen's region row.
final class PageChooser extends BaseScreen {

    private MenuScreen4 owner;

    PageChooser(MenuScreen4 owner, String title, Object marker) {
        super(2002, title, 1);
        this.owner = owner;
    }

    static void attach(PageChooser chooser, MenuScreen4 owner) {
        chooser.owner = owner;
        chooser.addCommand(5);
    }

    protected void onShow() {
        String[] names = MenuScreen4.getRegionNames(owner);
        if (names == null) {
            names = MenuScreen4.setRegionNames(owner, Handler.getRegionNames());
            MenuScreen4.setRegionIcons(owner, Handler.getRegionIcons());
        }
        Image[] icons = MenuScreen4.getRegionIcons(owner);
        // With no names, the list is left empty.
        Event[] events = new Event[names == null ? 0 : names.length];
        for (int i = 0; i < events.length; i++) {
            // If there are fewer icons than names, the remaining entries get a null icon.
            events[i] = new Event(this, i, icons != null && i < icons.length ? icons[i] : null, names[i], 3);
        }
        setItems(events);
        int region = MenuScreen4.getSelectedRegion(owner);
        // A negative stored region selects the first entry.
        setSelectedIndex(region < 0 ? 0 : region, false);
    }

    protected void onSelect(Event e) {
        Handler.setRegionIndex(MenuScreen4.setSelectedRegion(owner, e.id));
        owner.setItemText(e.text, 1);
        close();
    }
}

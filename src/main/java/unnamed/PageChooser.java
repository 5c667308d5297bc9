package unnamed;

import javax.microedition.lcdui.Image;

// The list of pages (regions) for the route screen's region row.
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
        String[] names = MenuScreen4.getPageNames(owner);
        if (names == null) {
            names = MenuScreen4.setPageNames(owner, Handler.getPageNames());
            MenuScreen4.setPageIcons(owner, Handler.getPageIcons());
        }
        Image[] icons = MenuScreen4.getPageIcons(owner);
        Event[] events = new Event[names == null ? 0 : names.length];
        for (int i = 0; i < events.length; i++) {
            events[i] = new Event(this, i, icons != null && i < icons.length ? icons[i] : null, names[i], 3);
        }
        setItems(events);
        int page = MenuScreen4.getSelectedPage(owner);
        setSelectedIndex(page < 0 ? 0 : page, false);
    }

    protected void onSelect(Event e) {
        Handler.setPageIndex(MenuScreen4.setSelectedPage(owner, e.id));
        owner.setItemText(e.text, 1);
        close();
    }
}

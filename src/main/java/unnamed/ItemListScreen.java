/*
 * List screen filled from a DataSource: onShow starts the source with this screen, loadItems
 * builds one ListItem per entry with an icon, a formatted distance and two text fields, and
 * selecting a row asks the source to open the entry at that row's index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemListScreen extends BaseScreen {

    private ListItem[] items;

    private int selectedIndex;

    private DataSource dataSource;

    public ItemListScreen(int id, Panel source) {
        super(id, null, 1);
        this.dataSource = (DataSource) source;
    }

    public final void onEnter() {
        super.onEnter();

        super.prepareList();

        super.setTitle(StringTable.getString(179), -1);

        addCommand(5);
        addCommand(6);
        staticContent = true;
    }

    protected final void onShow() {
        dataSource.start(this);
    }

    /**
     * Collects entries from the source. A null array shows message 37 and an empty one shows
     * message 135, and in both cases no items are set; otherwise the first item starts selected.
     */
    public final void loadItems() {
        dataSource.collect();
        // Content counts as static when the source has no places.
        staticContent = dataSource.places == null;
        if (dataSource.entries == null) {
            super.showMessage(37);
            return;
        }

        if (dataSource.entries.length <= 0) {
            super.showMessage(135);
            return;
        }

        int w = super.itemWidth(false);
        final int n = dataSource.entries.length;
        items = new ListItem[n];

        for (int i = 0; i < n; i++) {
            final Status status = dataSource.entries[i];

            Image icon = dataSource.iconFor(status);

            // The distance text follows AppSettings.isMetric.
            char[] formatted = UiUtil.formatNumber(AppSettings.isMetric(), status.distance, (byte) 1, ' ', false);
            String text = new String(UiUtil.processChars(formatted));

            items[i] = new ListItem(w, icon, text, status.primary, status.secondary, 0);
        }

        selectedIndex = 0;
        items[selectedIndex].setSelected(true);

        super.setItems(items);
    }

    protected final void onSelect(Event e) {
        dataSource.open(rows.indexOf(e));
    }

    public final void release() {
        super.clearItems();
        items = null;
    }
}

/*
 * Shows the screen's commands in a list that rises from just above the soft-key bar. open splits
 * the command map into the list items and a Back command, layout sizes the box from the menu font,
 * and paint draws the visible window of rows starting at first. Keys follow a press/release split:
 * presses move the selection and scroll the window, and releases return the chosen Button.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The options menu that the Options key opens over the screen, listing the screen's commands.
public class SelectorPanel {

    /**
     * left, right, top and bottom are the box edges in screen pixels, which layout sets.
     */
    boolean coversScreen, visible, hasItems;
    int left, right, top, bottom;
    private Button[] items = new Button[0];
    private Button back;
    /**
     * first is the index of the top visible row; rows is how many rows fit.
     */
    private int selected, first, rows, rowHeight;
    private PanelView panel;

    public SelectorPanel() {
    }

    void reset(boolean keepItems, boolean show) {
        // When keepItems is true the current list survives, so hasItems reflects it.
        if (!keepItems) items = new Button[0];
        hasItems = items.length > 0;
        visible = show && hasItems;
        selected = first = 0;
    }

    // Takes the screen's command map; its last entry, when a Back command, goes to the right soft key.
    boolean open(int mode, Button[] map, Button item, int kind) {
        int n = map.length;
        // A Back entry is recognised by placement -1 or flag bit 1; for example, 4 entries ending
        // in Back give 3 items and the Back goes to the right soft key.
        back = n > 0 && (map[n - 1].placement == -1 || (map[n - 1].flags & 1) != 0) ? map[--n] : null;
        Button[] list = new Button[n];
        System.arraycopy(map, 0, list, 0, n);
        items = list;
        hasItems = items.length > 0;
        // Resets the selection only when it would point past the new list.
        if (selected >= items.length) selected = first = 0;
        if (panel != null) panel.right = back;
        if (visible) layout();
        // True only when there is a choice of two or more items.
        return items.length > 1;
    }

    // Last step of showing a screen: the new screen is current now, so draw it.
    void bind(Widget screen, PanelView p) {
        panel = p;
        p.right = back;
        p.refresh();
    }

    // The menu is a window above the soft-key bar (it never covers the screen); the title band stays with the bar.
    void attach(CommandBar b) {
    }

    void show() {
        selected = first = 0;
        layout();
        visible = true;
    }

    private void layout() {
        BlinkingCanvas c = BlinkingCanvas.instance;
        Font2 f = c.menuFont;
        // Each row is the font height plus 4 pixels of padding.
        rowHeight = f.height + 4;
        int w = 0;
        for (int i = 0; i < items.length; i++) {
            char[] s = items[i].chars();
            int m = f.measure(s, 0, s.length);
            if (m > w) w = m;
        }
        // Box width is the widest label plus 24 pixels, capped at screenWidth - 4.
        w += 24;
        if (w > c.screenWidth - 4) w = c.screenWidth - 4;
        bottom = c.screenHeight - c.getPanelHeight() - 1;
        // Rows that fit between the title band and the soft-key bar; the list is capped to this
        // many and scrolls beyond it.
        int room = (bottom - c.getTitleHeight() - 4) / rowHeight;
        rows = items.length < room ? items.length : room;
        top = bottom - rows * rowHeight - 4;
        left = 2;
        right = left + w;
    }

    void paint(Graphics g) {
        BlinkingCanvas c = BlinkingCanvas.instance;
        Font2 f = c.menuFont;
        Button[] items = this.items;
        // Undoes any translation and clip the caller left, so the box is drawn at absolute screen
        // coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, c.screenWidth, c.screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(left, top, right - left, bottom - top);
        g.setColor(0x1E3C78);
        g.drawRect(left, top, right - left, bottom - top);
        for (int r = 0; r < rows && first + r < items.length; r++) {
            int i = first + r;
            int y = top + 2 + r * rowHeight;
            if (i == selected) {
                g.setColor(0x0066CC);
                g.fillRect(left + 2, y, right - left - 3, rowHeight);
            }
            g.setColor(i == selected ? 0xFFFFFF : 0);
            char[] s = items[i].chars();
            f.drawChars(s, g, 0, s.length, left + 6, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        // The arrows signal rows hidden above or below the window.
        if (first > 0) UiUtil.drawArrow(g, right - 8, top + 8, 7, 1);
        if (first + rows < items.length) UiUtil.drawArrow(g, right - 8, bottom - 8, 7, 2);
    }

    Button getSelectedItem() {
        return selected < items.length ? items[selected] : null;
    }

    Button itemForPress(int k) {
        int n = items.length;
        if (n == 0) return null;
        // Up and down wrap: with 5 items, up from 0 selects 4.
        if (k == Widget.KEY_UP) selected = (selected + n - 1) % n;
        else if (k == Widget.KEY_DOWN) selected = (selected + 1) % n;
        else if (k >= '1' && k <= '9' && k - '1' < n) selected = k - '1';
        else return null;
        if (selected < first) first = selected;
        // Keeps the selection in view: with rows 4 and selected 6, first becomes 3.
        if (selected >= first + rows) first = selected - rows + 1;
        repaint();
        // A press only moves the selection; the choice is made on release.
        return null;
    }

    Button itemForRelease(int k) {
        if (k == Widget.KEY_FIRE) return getSelectedItem();
        // A digit chooses directly: '3' with 5 items returns items[2], whatever is selected.
        if (k >= '1' && k <= '9' && k - '1' < items.length) return items[k - '1'];
        return null;
    }

    // Next page of a long menu.
    void advance() {
        first += rows;
        // Wraps to the first page after the last.
        if (first >= items.length) first = 0;
        selected = first;
        repaint();
    }

    private void repaint() {
        // One pixel is added to each side because drawRect covers width + 1 by height + 1.
        BlinkingCanvas.instance.markDirty(left, top, right - left + 1, bottom - top + 1);
    }
}

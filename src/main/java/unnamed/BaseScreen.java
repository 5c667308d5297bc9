/*
 * Rows are Event objects kept in order; focusIndex marks the focused row (-1 for none) and
 * scrollOffset the first row painted. Keys move focus among focusable rows or scroll, activateRow
 * passes a chosen row to six overridable hooks, and a text row can take typed keys through the
 * shared TextInput. After rows or focus change, fixFocus and updateScroll put focus back on a
 * focusable row that is visible, and paintBody draws the header, a message or the visible rows
 * with scroll arrows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A Widget with a title, an optional header band and a vertical list of rows with one focused row.
public abstract class BaseScreen extends Widget {

    /**
     * staticContent turns off focus highlighting; itemSelected tells whether any row has focus.
     */
    boolean staticContent, itemSelected;
    int type, mode;
    /**
     * selection and scroll are starting values that initLayout copies only while focus and offset
     * are still unset.
     */
    int focusIndex = -1, scrollOffset, selection, scroll;
    int style, listFlags, headerHeight;
    final Vector rows = new Vector();
    /**
     * When set, paintBody draws this text alone instead of the rows.
     */
    private String message;
    private boolean layoutSuspended;

    public BaseScreen(int id, String title, int style) {
        super(id, title);
        this.style = style;
    }

    // ---- row activation hooks

    protected void onSelect(Event e) { }
    protected void onEvent(Event e) { }
    protected void onCommand(Event e) { }
    protected void onItemSelected(Event e) { }
    protected void handleEvent(Event e) { }
    protected void onMenuItem(Event e) { }
    protected void paintHeader(Graphics g) { }

    /**
     * Every hook gets the same row in this fixed order; each default does nothing, so a subclass
     * overrides only the one it uses.
     */
    final void activateRow(Event e) {
        onSelect(e);
        onEvent(e);
        onCommand(e);
        onItemSelected(e);
        handleEvent(e);
        onMenuItem(e);
    }

    void selectFocused() {
        Event e = getFocused();
        if (e != null) activateRow(e);
    }

    protected void initLayout() {
        if (focusIndex < 0) focusIndex = selection;
        if (scrollOffset <= 0) scrollOffset = scroll;
    }

    // ---- keys: text entry on text rows, focus moves, activation

    void keyPressed(int k) {
        TextInput in = textInput;
        // A text input active for this screen sees each key first and keeps it when it returns
        // true; otherwise a text key on a focused row of type 3 starts editing that row as an
        // OptionList and passes it the key.
        if (in != null && in.active && in.owner == this) {
            if (in.keyPressed(k)) return;
        } else if (in != null && TextInput.isTextKey(k)) {
            Event e = getFocused();
            if (e != null && e.isType(3)) {
                in.begin((OptionList) e, this, null);
                in.keyPressed(k);
                return;
            }
        }
        super.keyPressed(k);
    }

    void keyReleased(int k) {
        if (textInput != null && textInput.consumeRelease(k)) return;
        super.keyReleased(k);
    }

    protected void scrollUp(int state) {
        // Only state 1 moves focus.
        if (state == 1) moveFocus(-1);
    }

    protected void scrollDown(int state) {
        if (state == 1) moveFocus(1);
    }

    private void moveFocus(int dir) {
        int n = rows.size();
        // Rows that cannot take focus are skipped; the walk stops at either end of the list.
        for (int i = focusIndex + dir; i >= 0 && i < n; i += dir) {
            if (row(i).focusable()) {
                focusIndex = i;
                focusChanged();
                return;
            }
        }
        // Nothing more to focus: scroll the remaining rows into view.
        if (dir < 0 && scrollOffset > 0) scrollOffset--;
        else if (dir > 0 && contentBelow()) scrollOffset++;
        updateView();
    }

    private void focusChanged() {
        // Brings the new row into view and rebuilds the soft keys when updateCommands reports a
        // change.
        itemSelected = focusIndex >= 0;
        updateScroll();
        if (updateCommands()) rebuildCommands();
    }

    /**
     * Keeps focus on an in-range focusable row, else moves it to the first focusable row, or -1.
     * Example: rows [label, A, B] with focusIndex 5 clamp to 2 and stay on B; with focusIndex 0,
     * focus moves to A.
     */
    private void fixFocus() {
        int n = rows.size();
        if (focusIndex >= n) focusIndex = n - 1;
        if (focusIndex >= 0 && row(focusIndex).focusable()) return;
        focusIndex = -1;
        for (int i = 0; i < n; i++) {
            if (row(i).focusable()) {
                focusIndex = i;
                break;
            }
        }
        itemSelected = focusIndex >= 0;
    }

    // ---- rows

    final Event row(int i) {
        return (Event) rows.elementAt(i);
    }

    final Event rowById(int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (row(i).id == id) return row(i);
        }
        return null;
    }

    void addItem(Event e) {
        // null and rows already present are ignored, so each row appears once.
        if (e != null && !rows.contains(e)) rows.addElement(e);
    }

    void addWidget(Event e) {
        addItem(e);
    }

    void addChild(Event e) {
        addItem(e);
    }

    void addItems(Event[] events) {
        for (int i = 0; i < events.length; i++) addItem(events[i]);
    }

    void setItems(Event[] events) {
        rows.removeAllElements();
        message = null;
        addItems(events);
        // A ListItem marked selected takes focus; when several are marked, the last one wins.
        for (int i = 0; i < rows.size(); i++) {
            if (row(i) instanceof ListItem && ((ListItem) row(i)).selected) focusIndex = i;
        }
        relayout();
    }

    void clearItems() {
        rows.removeAllElements();
        focusIndex = -1;
        scrollOffset = 0;
    }

    void clear() {
        clearItems();
        commands.removeAllElements();
    }

    void clearChildren() {
        clear();
    }

    void prepareList() {
        clear();
    }

    void reset() {
        focusIndex = -1;
        scrollOffset = 0;
        fixFocus();
        updateScroll();
    }

    int itemCount() {
        return rows.size();
    }

    int getSelectedId() {
        Event e = getFocused();
        return e == null ? -1 : e.id;
    }

    Event getFocused() {
        return focusIndex >= 0 && focusIndex < rows.size() ? row(focusIndex) : null;
    }

    Event getSelectedItem() {
        return getFocused();
    }

    int getScrollOffset() {
        return scrollOffset;
    }

    void setSelectedIndex(int index, boolean notify) {
        focusIndex = index;
        fixFocus();
        focusChanged();
    }

    void select(int index, boolean notify) {
        setSelectedIndex(index, notify);
    }

    void setFocus(int index, boolean notify) {
        setSelectedIndex(index, notify);
    }

    void showMessage(int textId) {
        // The rows are replaced by the message; setItems clears it again.
        rows.removeAllElements();
        focusIndex = -1;
        message = StringTable.getString(textId);
        updateView();
    }

    int itemWidth(boolean withScrollbar) {
        // Leaves 14 px of margin when a scrollbar is drawn, 8 without one.
        return width - (withScrollbar ? 14 : 8);
    }

    void addSoftKey(SoftKey key) {
        addCommand(key);
    }

    // ---- title and header

    void setTitle(String s, int x) {
        title = s;
        // The title bar is refreshed only while this screen is visible and has a bar.
        if (visible && bar != null) bar.setScreen(this);
    }

    void setHeader(String s, int x) {
        setTitle(s, x);
    }

    void setTitleVisible(boolean v) {
        titleVisible = v;
    }

    void setHeaderHeight(int h) {
        headerHeight = h;
    }

    void setFlags(int f) {
        listFlags = f;
    }

    // ---- layout and repaint

    void suspendLayout() {
        // While suspended, relayout does nothing, so many row changes settle with one
        // resumeLayout.
        layoutSuspended = true;
    }

    void resumeLayout() {
        layoutSuspended = false;
        relayout();
    }

    void relayout() {
        if (layoutSuspended) return;
        fixFocus();
        updateScroll();
    }

    void refreshItems() {
        relayout();
    }

    void redraw() {
        updateView();
    }

    void setDirty(boolean full) {
        updateView();
    }

    void setDirty(int part, boolean on) {
        updateView();
    }

    private int listTop() {
        return top + headerHeight;
    }

    private boolean contentBelow() {
        // Adds row heights from the first painted row; true when they reach past viewBottom, so
        // scrolling down still shows more.
        int y = listTop();
        for (int i = scrollOffset; i < rows.size(); i++) y += row(i).measure(width);
        return y > viewBottom;
    }

    // Keeps the focused row inside the view, then repaints.
    void updateScroll() {
        // Jumps up straight to the focused row, or steps down one row at a time until the rows
        // from scrollOffset through the focus end at or above viewBottom. Example: listTop 20,
        // rows 30 high, viewBottom 100, focus 3: offset 0 ends at 140, 1 at 110, 2 at 80, so it
        // stops at 2.
        if (focusIndex >= 0) {
            if (focusIndex < scrollOffset) scrollOffset = focusIndex;
            while (scrollOffset < focusIndex) {
                int y = listTop();
                for (int i = scrollOffset; i <= focusIndex; i++) y += row(i).measure(width);
                if (y <= viewBottom) break;
                scrollOffset++;
            }
        }
        updateView();
    }

    protected void paintBody(Graphics g) {
        paintBackground(g);
        int y = top;
        if (headerHeight > 0) {
            // The header is drawn with the origin at the top of the body, then the origin is
            // restored and the rows start below it.
            g.translate(0, y);
            g.setColor(textColor);
            paintHeader(g);
            g.translate(0, -y);
            y += headerHeight;
        }
        Font2 f = Event.font();
        // A message replaces the list entirely, so neither rows nor arrows are drawn.
        if (message != null) {
            char[] c = UiUtil.processChars(message.toCharArray());
            g.setColor(textColor);
            f.drawChars(c, g, 0, c.length, width / 2, y + f.height, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int n = rows.size();
        int i = scrollOffset;
        for (; i < n && y < viewBottom; i++) {
            Event e = row(i);
            int h = e.measure(width);
            // A row measuring 0 takes no space; the focused row is highlighted unless
            // staticContent is set.
            if (h > 0) e.paint(g, y, width, h, i == focusIndex && !staticContent);
            y += h;
        }
        g.setColor(foregroundColor);
        // An up arrow when rows are scrolled off the top; a down arrow when rows remain unpainted
        // or the last one runs past the bottom.
        if (scrollOffset > 0) UiUtil.drawArrow(g, width - 8, listTop() + 8, 7, 1);
        if (i < n || y > viewBottom) UiUtil.drawArrow(g, width - 8, viewBottom - 8, 7, 2);
    }

    // ---- route screen services

    int getRouteCount() {
        return AppSettings.historyCount;
    }

    void saveState() {
        AppSettings.saveSettings();
    }

    void openMap() {
        controller.showPanel(400);
    }
}

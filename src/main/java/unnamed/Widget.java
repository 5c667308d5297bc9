/*
 * Base of the app's screens, which are all drawn on the one shared canvas. attach shows a screen:
 * it marks it as shown, runs the creation hooks the first time only and the showing hooks on every
 * attach, then hands it to the command bar. rebuildCommands turns the enabled entries of commands
 * into the soft keys and the options menu. It is redone when the enabled set or the text-input
 * state changes. close runs the teardown hooks and asks the controller to go back, with returning
 * set so the screen that reappears skips onShow.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

    static final int KEY_UP = 0x10000, KEY_DOWN = 0x30000, KEY_FIRE = 0x50000, KEY_BACK = 0x200000, KEY_CLEAR = 0x500000;

    // The screen attached last, i.e. the one on the display.
    static Widget shown;
    // True while a closing screen hands back to the one below it.
    static boolean returning;

    BlinkingCanvas canvas;
    AppController controller;

    int width, height, top, bottom, viewBottom;
    String title;
    boolean titleVisible = true;
    String statusText, hint;
    int statusType;
    TextInput editInput;
    int inputMode = 13;
    int noColor = 0xFF000000, focusColor = 0x0066CC, foregroundColor = 0, textColor = 0,
            backColor = 0xFFFFFF, separatorColor = 0x8F9697;
    Animator keyRepeater;
    Event focusedItem;
    boolean needsRepaint;
    Widget scroller = this;
    int padding;
    boolean visible;

    final int id;
    final Vector commands = new Vector();
    CommandBar bar;
    TextInput textInput;
    boolean created;
    private int commandState = -1;
    /**
     * True while attach runs its hooks; updateView then skips repainting, so the many hook calls
     * do not each force a full repaint.
     */
    private boolean attaching;

    public Widget(int id, String title) {
        this.id = id;
        this.title = title;
        canvas = BlinkingCanvas.instance;
        controller = BlinkingCanvas.screenManager;
    }

    // ---- entry points used by the canvas

    final void attach(CommandBar bar, TextInput input, Animator animator) {
        // Attaching the screen that is already shown counts as showing it again: no other screen
        // is hidden and onShow is skipped.
        boolean again = shown == this;
        if (shown != null && shown != this) shown.visible = false;
        shown = this;
        visible = true;
        attaching = true;
        try {
            if (controller == null) controller = BlinkingCanvas.screenManager;
            this.bar = bar;
            textInput = input;
            keyRepeater = animator;
            animator.stop();
            animator.target = this;
            // A text input still being edited for another screen is ended. Only BaseScreen screens
            // get the input as editInput, which drives the paste item and the edit-mode commands.
            if (input.active && input.owner != this) input.end();
            editInput = this instanceof BaseScreen ? input : null;
            statusText = hint;
            statusType = 2;
            // The creation hooks run once per Widget object, in this fixed order; later attaches
            // rerun only the hooks below.
            if (!created) {
                created = true;
                onCreate();
                initialize();
                buildUi();
                buildItems();
                buildMenu();
                build();
                initItems();
                initLayout();
                onEnter();
            }
            // onShow is for a fresh opening; coming back from a child screen or showing it again keeps what the user chose.
            if (!returning && !again) onShow();
            onResume();
            refresh();
            onRefresh();
            onActivate();
            activate();
            onReload();
            loadItems();
            update();
            updateEnabled();
            onLayout();
            relayout();
            updateCommands();
            rebuildCommands();
            // The bar gets the screen only after its commands are rebuilt; the finally clears
            // attaching even if a hook throws.
            bar.setScreen(this);
        } finally {
            attaching = false;
        }
    }

    protected void setSize(int w, int h) {
        resize(w, h);
    }

    protected void resize(int w, int h) {
        sizeChanged(w, h);
    }

    protected void sizeChanged(int w, int h) {
        width = w;
        height = h;
        top = canvas.getTitleHeight();
        // The content lies between the canvas's title bar and its bottom panel; viewBottom starts
        // equal to bottom.
        bottom = h - canvas.getPanelHeight();
        viewBottom = bottom;
    }

    void layout(boolean full, boolean keep) {
        layout();
        if (created) {
            onLayout();
            relayout();
        }
    }

    void render(Graphics g) {
        // A repaint request that raced with the previous frame left no clip: ask for a full frame again.
        if (g.getClipWidth() <= 0 || g.getClipHeight() <= 0) {
            canvas.flushRepaint();
            return;
        }
        paintBody(g);
        paint(g);
        paintContent(g);
    }

    void keyPressed(int k) {
        onKey();
        if (k == KEY_UP) scrollUp(1);
        else if (k == KEY_DOWN) scrollDown(1);
        else if (k == KEY_BACK || k == KEY_CLEAR) {
            onBack();
            return;
        }
        // Codes of 0x10000 and above lose their low 16 bits: KEY_UP (0x10000) gives 1 and KEY_FIRE
        // gives 5, while a digit such as '5' (53) passes unchanged. On press, back and clear
        // return before this and never reach the hooks.
        int key = k >= 0x10000 ? k >> 16 : k;
        onKeyPressed(key);
        pressKey(key);
    }

    void keyReleased(int k) {
        if (k == KEY_UP) scrollUp(0);
        else if (k == KEY_DOWN) scrollDown(0);
        else if (k == KEY_FIRE) selectFocused();
        // On release, back and clear are not singled out: they are shifted like any other key,
        // KEY_BACK to 0x20 and KEY_CLEAR to 0x50, and passed to the hooks. FIRE first activates
        // the focused row.
        int key = k >= 0x10000 ? k >> 16 : k;
        onKeyReleased(key);
        releaseKey(key);
    }

    protected void onCommand(Button b) {
        if (b instanceof SoftKey) onSoftKey((SoftKey) b);
        else onButton(b);
    }

    void resume() {
        if (updateCommands()) rebuildCommands();
        updateView();
    }

    boolean updateCommands() {
        // Runs the enable hooks first, then reports true if updateButtons saw a change or the
        // enabled set now hashes differently from the last rebuild.
        updateEnabled();
        updateFirstItem();
        boolean changed = updateButtons();
        return changed || commandState != commandState();
    }

    void rebuildCommands() {
        // The hash is recorded even when nothing is rebuilt below, so a hidden screen is not
        // reported stale again until its commands change.
        commandState = commandState();
        if (shown != this || canvas == null || canvas.menuItems[0] == null) return;
        Vector menu = new Vector();
        Button right = null, middle = null;
        for (int i = 0; i < commands.size(); i++) {
            Button b = (Button) commands.elementAt(i);
            if (!b.enabled || b == canvas.menuItems[9] && (editInput == null || !editInput.pasteEnabled)) continue;
            // the standard items 10 and 11 carry no command and no screen answers them: not offered
            if (b == canvas.menuItems[10] || b == canvas.menuItems[11]) continue;
            // The first command with flag 1 takes the right soft key and the first with placement
            // 9 takes the middle key. Later flag-1 commands are sorted like any other, and the
            // rest go to the options menu in list order.
            if (right == null && (b.flags & 1) != 0) right = b;
            else if (middle == null && b.placement == 9) middle = b;
            else menu.addElement(b);
        }
        // The right soft key: the back item (flag 1), else the first Back-placed command.
        for (int i = 0; right == null && i < menu.size(); i++) {
            Button b = (Button) menu.elementAt(i);
            if (b.placement == -1) {
                right = b;
                menu.removeElementAt(i);
            }
        }
        // Edit-mode commands are added only while this screen owns an active edit input, after the
        // screen's own entries in the menu.
        if (editInput != null && editInput.active && editInput.owner == this) editInput.addModeCommands(menu);
        // A screen with rows gets standard item 12 on the middle key, which handleItem turns into
        // selectFocused.
        if (middle == null && itemCount() > 0) middle = canvas.menuItems[12];
        // A screen without any command can still be left.
        if (right == null && middle == null && menu.isEmpty()) right = canvas.menuItems[0];
        // The menu array holds the options entries followed by the right soft key, if there is
        // one. Example: two menu commands and a Back command give [m1, m2, back]. With exactly one
        // menu command, that command is also passed on its own as the third argument.
        Button[] map = new Button[menu.size() + (right == null ? 0 : 1)];
        menu.copyInto(map);
        if (right != null) map[map.length - 1] = right;
        canvas.updateMenu(0, map, menu.size() == 1 ? map[0] : null, middle);
        updateView();
    }

    private int commandState() {
        // Hash of the count, the indexes of the enabled commands and the edit input's active and
        // paste flags. Example: with two commands, both enabled, it goes 2, then 2*31+1 = 63, then
        // 63*31+2 = 1955; an active input with paste on makes it 1955*4+3 = 7823.
        int s = commands.size();
        for (int i = 0; i < commands.size(); i++) {
            if (((Button) commands.elementAt(i)).enabled) s = s * 31 + i + 1;
        }
        if (editInput != null) s = s * 4 + (editInput.active ? 1 : 0) + (editInput.pasteEnabled ? 2 : 0);
        return s;
    }

    boolean needsRepaint() {
        return needsRepaint;
    }

    boolean isBusy() {
        return !created;
    }

    int itemCount() {
        return 0;
    }

    void onFinished() {
        // Nothing is loaded for a screen that is not yet created; attach loads its items itself.
        if (!created) return;
        loadItems();
        relayout();
        if (visible) resume();
    }

    // ---- hooks (each screen overrides the ones it needs)

    protected void onCreate() { }
    protected void initialize() { }
    protected void buildUi() { }
    protected void buildItems() { }
    protected void buildMenu() { }
    protected void build() { }
    protected void initItems() { }
    protected void initLayout() { }
    protected void onEnter() { }
    protected void onShow() { }
    protected void onResume() { }
    protected void refresh() { }
    protected void onRefresh() { }
    protected void onActivate() { }
    protected void activate() { }
    protected void onReload() { }
    protected void loadItems() { }
    public void update() { }
    protected void updateEnabled() { }
    protected void updateFirstItem() { }
    protected boolean updateButtons() { return false; }
    protected void layout() { }
    protected void onLayout() { }
    protected void onHide() { }
    protected void onPause() { }
    protected void onDestroy() { }
    protected void release() { }
    protected void dismiss() { }
    protected void onKey() { }
    protected void onKeyPressed(int key) { }
    protected void onKeyReleased(int key) { }
    protected void pressKey(int key) { }
    protected void releaseKey(int key) { }
    protected void scrollUp(int state) { }
    protected void scrollDown(int state) { }
    protected void paintBody(Graphics g) { }
    protected void paint(Graphics g) { }
    protected void paintContent(Graphics g) { }
    protected void onSelectCommand(int type) { }

    protected void onSoftKey(SoftKey key) {
        onButton(key);
    }

    protected void onButton(Button b) {
        handleButton(b);
    }

    protected void handleButton(Button b) {
        handleItem(b);
    }

    protected void handleItem(Button b) {
        // Standard items by their canvas index: 0 and 5 go back, 6 reloads and redraws, and 4, 7
        // and 12 activate the focused row; any other item does nothing here.
        switch (canvas.indexOfItem(b)) {
            case 0, 5 -> onBack();
            case 6 -> {
                update();
                updateView();
            }
            case 4, 7, 12 -> selectFocused();
            default -> { }
        }
    }

    // FIRE or a select command: activates the focused row (BaseScreen).
    void selectFocused() { }

    protected void onBack() {
        goBack();
    }

    protected void goBack() {
        close();
    }

    void close() {
        // The teardown hooks run before going back, in this order. returning is set only around
        // controller.back, so the screen brought back skips onShow, and the finally clears it even
        // if back throws.
        onHide();
        onPause();
        onDestroy();
        release();
        dismiss();
        returning = true;
        try {
            if (controller != null) controller.back();
        } finally {
            returning = false;
        }
    }

    // after a menu choice (MenuScreen4): the options menu has closed itself, the screen stays and is redrawn
    void closeScreen() {
        updateView();
    }

    protected void resetLayout() { }

    void reinit() {
        resetLayout();
    }

    void relayout() { }

    // ---- commands

    void addCommand(Button b) {
        // Null and already-listed buttons are ignored, so adding the same standard item twice
        // leaves one entry; Vector.contains compares with equals.
        if (b != null && !commands.contains(b)) commands.addElement(b);
    }

    void addItem(Button b) {
        addCommand(b);
    }

    void addButton(Button b) {
        addCommand(b);
    }

    void addCommand(int index) {
        addCommand(canvas.menuItems[index]);
    }

    void clearItems() {
        commands.removeAllElements();
    }

    // ---- services

    int getId() {
        return id;
    }

    int getSelectedId() {
        return focusedItem == null ? -1 : focusedItem.id;
    }

    boolean isVisible() {
        return visible;
    }

    void setVisible(boolean v) {
        visible = v;
    }

    void setPadding(int p) {
        padding = p;
    }

    void updateView() {
        // There is no repaint for a hidden screen or while attach is running; otherwise the whole
        // canvas is flagged for a full repaint and flushed.
        if (visible && canvas != null && !attaching) {
            canvas.fullRepaint = true;
            canvas.flushRepaint();
        }
    }

    void paintBackground(Graphics g) {
        g.setColor(backColor);
        g.fillRect(0, top, width, height - top);
    }

    void drawFrame(Graphics g, int style, int x, int y, int w, int h) {
        UiUtil.drawFrame(g, x, y, x + w, y + h, style, 0);
    }

    final void paintTitle(Graphics g, int h) {
        // The bar spans the full canvas width at the given height; the title is centred
        // horizontally 3 pixels from the top, after UiUtil.processChars.
        int w = canvas.screenWidth;
        g.setColor(0x1E3C78);
        g.fillRect(0, 0, w, h);
        if (titleVisible && title != null) {
            char[] c = UiUtil.processChars(title.toCharArray());
            g.setColor(0xFFFFFF);
            canvas.titleFont.drawChars(c, g, 0, c.length, w >> 1, 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    // A message box's item row: no dialog hands it items, so it only repaints.
    void loadItems(Object items, int x, int y, int w, Object unused, Object selection) {
        updateView();
    }

    void reloadItems() {
        updateView();
    }

    void paintOverlay(Graphics g) { }

    static String labelOf(Object o) {
        // Buttons give their label, char arrays their text, null an empty string and anything else
        // its toString.
        if (o instanceof Button) return ((Button) o).getLabel();
        if (o instanceof char[]) return new String((char[]) o);
        return o == null ? "" : o.toString();
    }
}

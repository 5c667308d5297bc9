/*
 * Draws the soft-key bar along the bottom of the screen and maps soft-key and fire presses to
 * buttons. A press only records the key and repaints it highlighted. The matching release clears
 * it and returns the button, so releasing a different key yields nothing. Mode 2 puts menu items
 * 12 and 5 on the left and right keys, and menuAvailable puts item 1 on the left. configure sets
 * the bar height from the menu font, which both painting methods use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The soft-key bar: left, middle and right labels, and the status text.
public class PanelView {

    static final int LSK = 0x300000, RSK = 0x400000;

    int pendingCount, state, top, height, mode = 1;
    Button content;
    boolean menuAvailable;
    Button left, middle, right;
    private int style, pressed;

    public PanelView() {
    }

    void configure(int state, int style) {
        BlinkingCanvas c = BlinkingCanvas.instance;
        this.state = state;
        this.style = style;
        // Style 4 turns mode 1 into mode 4, here and in setMode.
        mode = style == 4 ? 4 : 1;
        // For example, a 14 px font gives a 20 px bar starting 20 px above the screen bottom.
        height = c.menuFont.height + 6;
        top = c.screenHeight - height;
    }

    void setMode(int m, Button b) {
        mode = m == 1 && style == 4 ? 4 : m;
        content = b;
        // State 0 means handlesKey refuses every key; setting a mode switches the bar on.
        if (state == 0) state = 1;
        // Counts requests since the last paint, which resets it to zero.
        pendingCount++;
        BlinkingCanvas c = BlinkingCanvas.instance;
        c.fullRepaint = true;
        c.repaintPending = true;
    }

    void setItems(Button left, Button middle) {
        this.left = left;
        this.middle = middle;
    }

    Button resolveItem(Button b) {
        return b != null && b.enabled ? b : null;
    }

    boolean handlesKey(int k) {
        if (state == 0) return false;
        if (k == LSK || k == RSK) return true;
        // In mode 2, only back and clear are taken besides the soft keys.
        if (mode == 2) return k == Widget.KEY_BACK || k == Widget.KEY_CLEAR;
        // Fire is claimed only when a middle button exists and its command is not -16.
        return k == Widget.KEY_FIRE && middle != null && middle.command != -16;
    }

    /**
     * Always returns null; the button comes from the release.
     */
    Button itemForPress(int k) {
        pressed = k;
        refresh();
        return null;
    }

    Button itemForRelease(int k) {
        // A release without a matching press returns nothing, so a key held from another screen
        // does nothing.
        if (k != pressed) return null;
        pressed = 0;
        refresh();
        BlinkingCanvas c = BlinkingCanvas.instance;
        if (mode == 2) return k == LSK ? c.menuItems[12] : c.menuItems[5];
        // When menuAvailable is set, the left key opens menu item 1 instead of the left button.
        if (k == LSK) return menuAvailable ? c.menuItems[1] : left;
        // Back (-15) outside the options menu leaves the screen.
        if (k == RSK) return right != null && right.command == -15 ? c.menuItems[0] : right;
        // Any other released key, such as fire, maps to the middle button.
        return middle;
    }

    void refresh() {
        BlinkingCanvas c = BlinkingCanvas.instance;
        c.fullRepaint = true;
        c.flushRepaint();
    }

    void paint(Graphics g) {
        paint(g, false, true);
    }

    void paint(Graphics g, boolean highlight, boolean visible) {
        BlinkingCanvas c = BlinkingCanvas.instance;
        int w = c.screenWidth;
        // top is recomputed on every paint, so a change in screen height moves the bar.
        top = c.screenHeight - height;
        pendingCount = 0;
        g.setColor(0x1E3C78);
        g.fillRect(0, top, w, height);
        // Passing visible false hides only the middle label.
        Button l = left, m = visible ? middle : null, r = right;
        if (mode == 2) {
            l = c.menuItems[12];
            m = null;
            r = c.menuItems[5];
        } else if (menuAvailable) {
            l = c.menuItems[1];
        }
        label(g, c.menuFont, l, 3, Graphics.LEFT, pressed == LSK);
        // The middle label is highlighted when the caller asks or while fire is held.
        label(g, c.menuFont, m, w / 2, Graphics.HCENTER, highlight || pressed == Widget.KEY_FIRE);
        label(g, c.menuFont, r, w - 3, Graphics.RIGHT, pressed == RSK);
    }

    private void label(Graphics g, Font2 f, Button b, int x, int anchor, boolean hi) {
        if (b == null) return;
        char[] s = b.chars();
        g.setColor(hi ? 0xFFCC00 : 0xFFFFFF);
        f.drawChars(s, g, 0, s.length, x, top + 3, Graphics.TOP | anchor);
    }

    /**
     * Paints over the middle third of the bar with a status text, yellow for type 1 and pale blue
     * otherwise. For example, a 240 px screen covers x 80 to 160, hiding the middle label drawn by
     * paint.
     */
    void paintStatus(Graphics g, int type, String text) {
        BlinkingCanvas c = BlinkingCanvas.instance;
        int w = c.screenWidth;
        char[] s = UiUtil.processChars(text.toCharArray());
        g.setColor(0x1E3C78);
        g.fillRect(w / 3, top, w / 3, height);
        g.setColor(type == 1 ? 0xFFCC00 : 0xC0D0F0);
        c.menuFont.drawChars(s, g, 0, s.length, w / 2, top + 3, Graphics.TOP | Graphics.HCENTER);
    }
}

/*
 * setScreen records the widget and marks the bar dirty when one is given. redraw clears the flag
 * and paints the widget's title into the top band of the canvas graphics. It then flushes just
 * that band.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The title band of the current screen, drawn after a frame whenever it changed.
public class CommandBar {

    boolean dirty;
    private final BlinkingCanvas canvas;
    private Widget screen;

    public CommandBar(BlinkingCanvas canvas) {
        this.canvas = canvas;
    }

    void setScreen(Widget w) {
        screen = w;
        dirty = w != null;
    }

    void redraw() {
        dirty = false;
        Widget w = screen;
        Graphics g = canvas.graphics;
        if (w == null || g == null) return;
        int h = canvas.getTitleHeight();
        // Translation is reset to the origin, so the title lands at screen coordinates whatever
        // translate calls came before.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, canvas.screenWidth, h);
        w.paintTitle(g, h);
        // The clip is widened back to the full screen for later painting.
        g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
        canvas.flushGraphics(0, 0, canvas.screenWidth, h);
    }
}

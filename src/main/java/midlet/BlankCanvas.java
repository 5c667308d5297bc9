package midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Empty full-screen canvas used to query the screen size.
 */
final class BlankCanvas extends Canvas {
    BlankCanvas(SonyEr sonyer) {
        super();
    }

    protected final void paint(Graphics g) {
       // Nothing to draw
    }
}

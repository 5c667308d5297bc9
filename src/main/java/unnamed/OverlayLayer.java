/*
 * Abstract base for map overlays. It holds references to an owning speed-camera layer, a map
 * listener, a tile grid and a marker renderer for subclasses, which supply the lifecycle,
 * location-update and painting behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class OverlayLayer {
    SpeedCameraLayer owner;
    MapListener listener;
    TileGrid tileGrid;
    MarkerRenderer renderer;
    boolean finished;
    int mode;

    abstract void init();

    abstract int zoom(boolean night, int level);

    abstract void setActive(boolean active);

    abstract void rebuild();

    abstract void onLocation(PositionFix fix);

    abstract void update();

    abstract void flush();

    abstract void start();

    abstract void stop();

    abstract void paint(Graphics g, int x, int y, boolean mirrored);
}

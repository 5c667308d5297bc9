/*
 * Shows the route left ahead of the matched position, projected into a tile grid centred on that
 * position, with a marker and the distance to go at its far end. apply stores each fix. When the
 * route id or segment changed, it re-collects points from the owner's RouteStore under that
 * store's lock. It then re-projects. zoom changes the scale and re-projects too. paint draws only
 * while active and not stopped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// the route ahead of the matched position and the marker at its end, north up around the position
public final class CameraOverlay extends OverlayLayer {
    private final int width, height;
    private final Cursor route = new Cursor();
    private final Cursor piece = new Cursor();
    private final Info info = new Info();
    private Image icon;
    private char[] label;
    private boolean active, dirty = true;
    private int scale = 4;
    private int posX, posY, heading = -1, routeId, segment, toGo = -1;
    private int markX, markY;

    public CameraOverlay(int w, int h) {
        this.width = w;
        this.height = h;
    }

    void init() {
        String path = owner.markerIconPath != null ? owner.markerIconPath : owner.defaultIconPath;
        icon = ImageCache.getImage(path);
        finished = owner.routes == null;
    }

    int zoom(boolean night, int level) {
        // Level is clamped to 0..6, so scale runs from 2 to 128; level 2 gives 2 << 2 = 8.
        level = level < 0 ? 0 : level > 6 ? 6 : level;
        scale = 2 << level;
        rebuild();
        return level;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    // projects the collected route into the grid around the current position
    void rebuild() {
        TileGrid grid = tileGrid;
        grid.clear();
        // Offsets from the position are divided by scale and y is negated; at scale 8 a point 80
        // east and 40 north of the position lands at (cx + 10, cy - 5).
        int cx = grid.width / 2, cy = grid.height / 2;
        for (int i = 0; i < route.size; i++) {
            grid.add(cx + (route.xs[i] - posX) / scale, cy - (route.ys[i] - posY) / scale);
        }
        if (route.size > 0) {
            // The marker follows the last projected point but stays 8 px from either side, 16 px
            // from the top and 2 px from the bottom.
            markX = clamp(grid.xs[grid.count - 1], 8, width - 8);
            markY = clamp(grid.ys[grid.count - 1], 16, height - 2);
        }
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : v > hi ? hi : v;
    }

    void onLocation(PositionFix fix) {
        if (fix.course >= 0) {
            heading = fix.course;
        }
    }

    void update() {
        dirty = true;
    }

    void flush() {
        route.reset();
        tileGrid.clear();
        dirty = true;
    }

    void start() {
        mode = 0;
        dirty = true;
    }

    void stop() {
        mode = 1;
    }

    public void apply(PositionFix req, RouteInfo info, boolean force) {
        if (req != null) {
            if (req.routeId != routeId || req.segment != segment) {
                dirty = true;
            }
            posX = req.x;
            posY = req.y;
            heading = req.heading >= 0 ? req.heading : req.course;
            routeId = req.routeId;
            segment = req.segment;
            // A distance is kept only in states 1 and 4; otherwise toGo is -1 and the label is
            // dropped.
            toGo = req.state == 1 || req.state == 4 ? req.distance : -1;
        }
        // With force set, collection is skipped and dirty stays set, so the next call without
        // force collects.
        if (dirty && !force) {
            synchronized (owner.routes) {
                collect();
            }
        }
        // On a route, the first collected point is moved to the newest position, so the line
        // starts at the arrow even without a recollect.
        if (routeId > 0 && route.size > 0) {
            route.xs[0] = posX;
            route.ys[0] = posY;
        }
        label = toGo < 0 ? null : UiUtil.formatNumber(AppSettings.isMetric(), toGo, (byte) 1, ' ', false);
        rebuild();
    }

    // the matched point and the pieces after it to the end of the route (all of it when off the route)
    private void collect() {
        RouteStore routes = owner.routes;
        route.reset();
        if (routeId > 0) {
            route.add(posX, posY);
        }
        // Starts at the current route id, or 1 off the route, and moves to the next id only while
        // both calls return 1 and the measured info's first flag is set.
        for (int id = routeId > 0 ? routeId : 1; routes.measure(id, this.info) == 1 && routes.locate(id, piece) == 1; ) {
            // On the current id, points up to the matched segment are skipped because the position
            // was added in their place.
            for (int i = id == routeId ? segment + 1 : 0; i < piece.size; i++) {
                route.add(piece.xs[i], piece.ys[i]);
            }
            if (this.info.count == 0 || !this.info.flags[0]) {
                break;
            }
            id++;
        }
        // Fewer than two points leaves dirty set so the next apply tries again.
        dirty = route.size < 2;
    }

    void paint(Graphics g, int x, int y, boolean mirrored) {
        // stop sets mode 1 and start sets mode 0.
        if (!active || mode == 1) {
            return;
        }
        // The caller's clip is saved and restored so this overlay's clip does not narrow later
        // drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        renderer.drawRoute(g, tileGrid, x, y);
        if (route.size > 1) {
            // The marker needs at least two points; its radius is half the camera layer's radius.
            renderer.drawMarker(g, icon, x + markX, y + markY, SpeedCameraLayer.cameraRadius / 2, label, mirrored);
        }
        renderer.drawPosition(g, x, y, heading);
        g.setClip(cx, cy, cw, ch);
    }
}

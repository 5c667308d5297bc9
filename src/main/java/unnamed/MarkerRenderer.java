/*
 * Draws map overlays in screen pixels. configure stores half the view size as the centre for
 * drawPosition and ignores the night flag. drawRoute strokes the grid's points as a thick polyline
 * offset by (x, y). drawMarker draws an icon or a disc with a dot on the exact point. It adds a
 * label box only when labels were enabled in the constructor and font has been assigned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// draws the route ahead, the own position and the marker
public final class MarkerRenderer {
    private static final int ROUTE_COLOR = 0x0050C8;
    Font2 font;
    private final boolean labels;
    /**
     * Half the width and height from configure. They stay 0 until configure runs, so drawPosition
     * would then place the arrow at (x, y) itself.
     */
    private int cx, cy;

    MarkerRenderer(boolean labels) {
        this.labels = labels;
    }

    void configure(boolean night, int w, int h) {
        cx = w / 2;
        cy = h / 2;
    }

    void drawRoute(Graphics g, TileGrid grid, int x, int y) {
        g.setColor(ROUTE_COLOR);
        // There are count - 1 segments, so a grid with 0 or 1 points draws nothing.
        for (int i = 0; i < grid.count - 1; i++) {
            // Offsets -1, 0 and +1 shift each segment sideways and vertically, giving a line about
            // three pixels thick at any angle.
            for (int d = -1; d <= 1; d++) {
                g.drawLine(x + grid.xs[i] + d, y + grid.ys[i], x + grid.xs[i + 1] + d, y + grid.ys[i + 1]);
                g.drawLine(x + grid.xs[i], y + grid.ys[i] + d, x + grid.xs[i + 1], y + grid.ys[i + 1] + d);
            }
        }
    }

    void drawPosition(Graphics g, int x, int y, int heading) {
        // A negative heading is drawn as 0, pointing straight up.
        double a = Math.toRadians(heading < 0 ? 0 : heading);
        double s = Math.sin(a), c = Math.cos(a);
        int px = x + cx, py = y + cy;
        // The tip lies 9 px along the heading. Screen y grows downward, so cos is subtracted:
        // heading 90 puts the tip at (px + 9, py).
        int tx = px + (int) (9 * s), ty = py - (int) (9 * c);
        // The back corners are the points (-6, 6) and (6, 6) rotated by the heading. At heading 0
        // they are (px - 6, py + 6) and (px + 6, py + 6).
        int lx = px + (int) (-6 * c - 6 * s), ly = py + (int) (-6 * s + 6 * c);
        int rx = px + (int) (6 * c - 6 * s), ry = py + (int) (6 * s + 6 * c);
        g.setColor(0xFFFFFF);
        // A white triangle one pixel larger is drawn first so the red one on top gets a light rim.
        g.fillTriangle(tx, ty - 1, lx - 1, ly + 1, rx + 1, ry + 1);
        g.setColor(0xE02020);
        g.fillTriangle(tx, ty, lx, ly, rx, ry);
    }

    void drawMarker(Graphics g, Image icon, int mx, int my, int size, char[] label, boolean mirrored) {
        g.setColor(ROUTE_COLOR);
        if (icon != null) {
            g.drawImage(icon, mx, my, Graphics.BOTTOM | Graphics.HCENTER);
        } else {
            g.fillArc(mx - size / 2, my - size, size, size, 0, 360);
        }
        g.fillArc(mx - 4, my - 4, 8, 8, 0, 360);
        if (labels && label != null && font != null) {
            int w = font.measure(label, 0, label.length) + 4;
            int h = font.height + 2;
            // The label goes right of the marker, or left when mirrored. For example mx 100, size
            // 20 and w 30 give lx 110, or 60 when mirrored.
            int lx = mirrored ? mx - size / 2 - w : mx + size / 2;
            int ly = my - h;
            g.setColor(0xFFFFE0);
            g.fillRect(lx, ly, w, h);
            g.setColor(0);
            g.drawRect(lx, ly, w - 1, h - 1);
            font.drawChars(label, g, 0, label.length, lx + 2, ly + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}

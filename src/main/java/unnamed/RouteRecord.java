/*
 * A route entry with type, distance, icon, road class and coordinates, plus a name fixed at
 * construction. getImage draws a 40-pixel manoeuvre icon for ids 1–12 on first request and caches
 * it in a shared static array, so later records with the same id reuse the image. drawArrow draws
 * a stem with an angled arrow for turns, with separate shapes for U-turn (8) and destination (12)
 * and a ring for roundabouts (9).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RouteRecord {

    public int type;
    public int distance;
    public int iconId;
    public int textId = -1;
    public int roadClass;
    public int lat, lon;
    private final String name;
    /**
     * Indexed by icon id; slot 0 stays unused.
     */
    private static final Image[] icons = new Image[13];

    RouteRecord(int type, String name, int distance, int iconId, int roadClass) {
        this.type = type;
        this.name = name;
        this.distance = distance;
        this.iconId = iconId;
        this.roadClass = roadClass;
    }

    public final String getName() {
        return name;
    }

    public final int getTextLength() {
        // Returns -1 when there is no text id or no name.
        return textId == -1 || name == null ? -1 : name.length();
    }

    public final Image getImage() {
        if (iconId < 1 || iconId >= icons.length)
            return null;
        // Locks the shared cache so the check and fill run for one caller at a time.
        synchronized (icons) {
            if (icons[iconId] == null)
                icons[iconId] = drawIcon(iconId, 40);
            return icons[iconId];
        }
    }

    // manoeuvre kinds: 1 straight, 2 right, 3 left, 4 slight right, 5 slight left, 6 sharp right,
    // 7 sharp left, 8 U-turn, 9 roundabout, 10 keep right, 11 keep left, 12 destination
    static final int[] TURN = { 0, 0, 90, -90, 45, -45, 135, -135, 180, 0, 30, -30, 0 };

    static Image drawIcon(int kind, int s) {
        Image img = Image.createImage(s, s);
        Graphics g = img.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, s, s);
        g.setColor(0x1060c0);
        drawArrow(g, kind, s / 2, s / 2, s);
        return img;
    }

    static void drawArrow(Graphics g, int kind, int cx, int cy, int s) {
        // Stroke width; for s 40 it is 6.
        int w = s / 8 + 1;
        if (kind == 12) {
            // Destination: a pole with a flag-shaped triangle.
            g.fillRect(cx - w / 2, cy - s / 3, w / 2 + 1, s * 2 / 3);
            g.fillTriangle(cx, cy - s / 3, cx + s / 3, cy - s / 5, cx, cy - s / 15);
            return;
        }
        int bx = cx, by = cy + s / 3;
        int jx = cx, jy = cy;
        // The stem runs from the centre down to a third of the size below it.
        g.fillRect(bx - w / 2, jy, w, by - jy);
        if (kind == 9)
            g.drawArc(cx - s / 6, cy - s / 3, s / 3, s / 3, 0, 360);
        if (kind == 8) {
            // U-turn: a second stem to the left, joined at the top by a bar, with a downward
            // arrowhead.
            g.fillRect(cx - s / 4 - w / 2, cy - s / 6, w, s / 3);
            g.fillRect(cx - s / 4 - w / 2, cy - s / 6 - w / 2, s / 4 + w, w);
            g.fillTriangle(cx - s / 4 - w, cy + s / 6, cx - s / 4 + w, cy + s / 6, cx - s / 4, cy + s / 3);
            return;
        }
        // Angle 0 points up, and positive angles go right, because x uses sin and y subtracts cos.
        // For example, kind 2 at 90° with s 40 ends 13 px right of centre.
        double a = Math.toRadians(TURN[kind]);
        int l = s / 3;
        int ex = jx + (int) (Math.sin(a) * l), ey = jy - (int) (Math.cos(a) * l);
        // The shaft is thickened by drawing w+1 horizontally shifted lines; for w 6 these are
        // offsets -3 to 3.
        for (int d = -w / 2; d <= w / 2; d++)
            g.drawLine(jx + d, jy, ex + d, ey);
        // The head's base is perpendicular to the shaft with half-width 1.5w, and its tip lies 2w
        // beyond the shaft end. For w 6 that is 9 and 12 px.
        int hx = (int) (Math.cos(a) * w * 1.5), hy = (int) (Math.sin(a) * w * 1.5);
        int tx = ex + (int) (Math.sin(a) * w * 2), ty = ey - (int) (Math.cos(a) * w * 2);
        g.fillTriangle(ex - hx, ey - hy, ex + hx, ey + hy, tx, ty);
    }
}

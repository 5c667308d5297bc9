/*
 * Guidance view. paintBody copies the session's published item under its lock, then draws an
 * arrow, a message or instruction text, the map overlay and a bottom bar. After each paint it
 * notifies the painted lock, so waitForUpdate can block for a frame. Public flags such as
 * exitRequested and redrawNeeded are written here and read elsewhere. The map comes from the
 * navigation thread on first paint and is then reused.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Panel 400: the guidance view. It draws session.item (what NavigationThread publishes) and the map overlay.
public class NavPanel extends Panel {

    /**
     * Defaults that overlay replaces with the real strip size before it first asks for the map.
     */
    public int mapWidth = 120, mapHeight = 120;
    public final Screen model;
    /**
     * exitRequested is set by the Exit key. refresh is cleared by waitForUpdate. redrawNeeded is
     * set by moveTo and update and cleared after the overlay draws.
     */
    public boolean exitRequested, refresh, hasRoute, busy, redrawNeeded;
    public int level;
    private boolean hidden;
    /**
     * Map centre in route coordinates, compared against route points by isInside.
     */
    private int centerX, centerY;
    private final Object painted = new Object();

    public NavPanel(int id, AppController host) {
        // The id argument is ignored; the panel always registers as 400.
        super(400, host);
        model = new Screen(this);
    }

    public final Widget getView() {
        return model;
    }

    private NavSession session() {
        return listener == null ? null : listener.session;
    }

    public final void waitForUpdate() {
        synchronized (painted) {
            try {
                // Returns on a paint notification, after 500 ms, or on interrupt; refresh is
                // cleared in every case.
                painted.wait(500);
            } catch (InterruptedException e) {
            }
        }
        refresh = false;
    }

    // guidance left (true) or restarting (false): the view shows guidance again once it restarts
    public final void setActive(boolean active) {
        // false clears hidden, while true leaves it as it was.
        if (!active)
            hidden = false;
        NavSession s = session();
        hasRoute = s != null && s.routes.isReady();
    }

    public final void moveTo(int x, int y, boolean animate) {
        centerX = x;
        centerY = y;
        redrawNeeded = true;
    }

    public final boolean isInside(int piece) {
        NavSession s = session();
        // Piece numbers run from 1 to pieceCount, and first gives the index of a piece's first
        // point.
        if (s == null || !s.routes.isReady() || piece < 1 || piece > s.routes.pieceCount)
            return false;
        int i = s.routes.first[piece];
        int r = Screen.RANGE;
        // Inside means within a square of half-width 400 around the centre: with centre x 1000, a
        // point at 1399 passes and one at 1400 does not.
        return Math.abs(s.routes.px[i] - centerX) < r && Math.abs(s.routes.py[i] - centerY) < r;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
        update();
    }

    // restarts guidance of the loaded route
    public final void start(boolean routeFlag, int routeIndex, boolean demo) {
        NavSession s = session();
        if (s == null)
            return;
        s.routeFlag = routeFlag;
        s.routeIndex = routeIndex;
        hidden = false;
        hasRoute = s.routes.isReady();
        // Guidance state 2 is set only when a route is ready.
        if (hasRoute)
            s.state = 2;
    }

    public final void setSnapped(boolean snapped) {
        model.snapToRoute = snapped;
    }

    public final void update() {
        NavSession s = session();
        hasRoute = s != null && s.routes.isReady();
        redrawNeeded = true;
        model.updateView();
    }

    public static final class Screen extends Widget {

        static final int RANGE = 400;
        private final NavPanel panel;
        private final ItemModel item = new ItemModel();
        private SpeedCameraLayer map;
        public int offset;
        public boolean snapToRoute, dirty, showNearby;

        Screen(NavPanel panel) {
            super(400, null);
            this.panel = panel;
        }

        public final void updateRoute(PositionFix pos, boolean keep) {
            // The centre follows the fix unless keep is asked and the view is not snapped.
            if (!keep || snapToRoute)
                panel.moveTo(pos.x, pos.y, false);
            offset = pos.distance;
            updateView();
        }

        public final void invalidate() {
            dirty = true;
            updateView();
        }

        protected void onCreate() {
            addCommand(0);
            addCommand(4);
        }

        // the route's instruction list
        void selectFocused() {
            NavSession s = panel.session();
            if (s != null && s.routes.isReady())
                ((DataSource) panel.listener.getScreen(AppController.LIST)).showRoute();
        }

        // the trip details (DetailForm's Back returns here)
        protected void onBack() {
            panel.listener.showPanel(300);
        }

        // the Exit soft key ends guidance (NavigationThread stops it) and leaves for the screen it was started from
        protected void handleItem(Button b) {
            if (canvas.indexOfItem(b) == 0) {
                panel.exitRequested = true;
                goBack();
            } else super.handleItem(b);
        }

        protected void paintBody(Graphics g) {
            NavSession s = panel.session();
            if (s == null)
                return;
            // Copying under the item's lock keeps a half-written item from being drawn, and
            // painting then uses only the copy.
            synchronized (s.item) {
                s.item.copyTo(item);
            }
            Font2 f = canvas.defaultFont, big = canvas.titleFont;
            boolean metric = AppSettings.isMetric();
            int lh = f.lineHeight + 2, y = top;
            g.setColor(0xffffff);
            g.fillRect(0, top, width, bottom - top);
            g.setColor(0);
            int mode = item.getMode();
            // Cases are checked in order: hidden text, then a message or no fix, then modes 1 and
            // 2, then the full view.
            if (panel.hidden) {
                text(g, big, StringTable.getString(610), width / 2, (top + bottom) / 2, Graphics.HCENTER | Graphics.TOP);
            } else if (mode == 3 || item.noFix) {
                // a message, or GPS data without a usable fix
                wrap(g, f, mode == 3 ? item.getNote() : StringTable.getString(611), (top + bottom) / 2 - lh, lh);
            } else if (mode == 1 || mode == 2) {
                g.setColor(0xc02020);
                arrow(g, item.getArrowAngle(), width / 2, top + 45, 70);
                g.setColor(0);
                y = wrap(g, f, item.getTitle(), top + 85, lh);
                if (item.getTurnDistance() >= 0)
                    chars(g, f, UiUtil.formatNumber(metric, item.getTurnDistance(), (byte) 1, ' ', false), 4, y,
                            Graphics.TOP | Graphics.LEFT);
            } else {
                Image icon = item.getIcon();
                if (icon != null)
                    g.drawImage(icon, 4, y + 2, Graphics.TOP | Graphics.LEFT);
                int x = icon != null ? icon.getWidth() + 10 : 4;
                if (item.getTurnDistance() >= 0)
                    chars(g, big, UiUtil.formatNumber(metric, item.getTurnDistance(), (byte) 1, ' ', false), x, y + 4,
                            Graphics.TOP | Graphics.LEFT);
                // The next line starts below the taller of the icon plus 4 and two text lines.
                y += Math.max(icon != null ? icon.getHeight() + 4 : 0, 2 * lh);
                y = wrap(g, f, item.getTitle(), y, lh);
                g.setColor(0x606060);
                text(g, f, item.getSubtitle(), 4, y, Graphics.TOP | Graphics.LEFT);
                y += lh;
                g.setColor(0);
                // The map fills the space above the bottom bar of two lines plus 2 px.
                overlay(g, y, bottom - 2 * lh - 2);
            }
            int b = bottom - 2 * lh;
            g.setColor(0xe8e8e8);
            g.fillRect(0, b, width, 2 * lh);
            g.setColor(0);
            // Speed is divided by 10 before formatting (523 shows as 52), and a negative speed is
            // passed as -1.
            chars(g, f, UiUtil.formatSpeed(metric, item.getSpeed() < 0 ? -1 : item.getSpeed() / 10, ' '), 4, b + 1,
                    Graphics.TOP | Graphics.LEFT);
            chars(g, f, UiUtil.getCompassPoint(item.getCourse()), width - 4, b + 1, Graphics.TOP | Graphics.RIGHT);
            if (item.getDistanceToGo() >= 0)
                chars(g, f, UiUtil.formatNumber(metric, item.getDistanceToGo(), (byte) 1, ' ', false), 4, b + lh,
                        Graphics.TOP | Graphics.LEFT);
            if (item.getElapsed() >= 0)
                chars(g, f, UiUtil.formatTime(item.getElapsed(), false, (byte) 0), width - 4, b + lh,
                        Graphics.TOP | Graphics.RIGHT);
            // Wakes waitForUpdate. It runs on every paint with a session, including the hidden
            // case, but not after the early return.
            synchronized (panel.painted) {
                panel.painted.notifyAll();
            }
        }

        // the map overlay: the route ahead of the position and the destination marker, centred on the position
        private void overlay(Graphics g, int y0, int y1) {
            NavigationThread nav = panel.listener.nav;
            // No navigation thread, or a strip under 20 px, draws nothing and leaves the flags
            // set.
            if (nav == null || y1 - y0 < 20)
                return;
            if (map == null) {
                panel.mapWidth = width;
                panel.mapHeight = y1 - y0;
                // The map is fetched once, sized by the first strip; later size changes don't
                // resize it.
                map = nav.showDestination();
            }
            g.setClip(0, y0, width, y1 - y0);
            // Centres the map vertically: y0 100, y1 200 and mapHeight 100 give 100.
            map.paint(g, 0, (y0 + y1 - panel.mapHeight) / 2);
            g.setClip(0, 0, width, height);
            panel.redrawNeeded = false;
            dirty = false;
        }

        private static void arrow(Graphics g, int angle, int cx, int cy, int s) {
            double a = Math.toRadians(angle);
            double sin = Math.sin(a), cos = Math.cos(a);
            // Four points of an upward arrow with its tip at -s/2 and a notch at s/4; two
            // triangles share the tip and the notch. Angle 90 rotates the tip to the right.
            int[] px = { 0, s / 3, 0, -s / 3 }, py = { -s / 2, s / 2, s / 4, s / 2 };
            int[] x = new int[4], y = new int[4];
            for (int i = 0; i < 4; i++) {
                x[i] = cx + (int) (px[i] * cos - py[i] * sin);
                y[i] = cy + (int) (px[i] * sin + py[i] * cos);
            }
            g.fillTriangle(x[0], y[0], x[1], y[1], x[2], y[2]);
            g.fillTriangle(x[0], y[0], x[2], y[2], x[3], y[3]);
        }

        // the text in lines that fit the width; returns the y below it
        private int wrap(Graphics g, Font2 f, String s, int y, int lh) {
            if (s == null)
                return y;
            char[] c = s.toCharArray();
            int start = 0;
            while (start < c.length) {
                int end = c.length, cut = -1;
                // Cuts back to the last space before end, or one character at a time when none
                // lies past start, until the line fits width - 8.
                while (f.measure(c, start, end - start) > width - 8) {
                    cut = s.lastIndexOf(' ', end - 1);
                    end = cut > start ? cut : end - 1;
                }
                // At least one character per line, so the loop moves on even when one character is
                // too wide.
                if (end <= start)
                    end = start + 1;
                text(g, f, s.substring(start, end), 4, y, Graphics.TOP | Graphics.LEFT);
                y += lh;
                // A space at the break is skipped, so the next line doesn't start with it.
                start = end < c.length && c[end] == ' ' ? end + 1 : end;
            }
            return y;
        }

        private static void text(Graphics g, Font2 f, String s, int x, int y, int anchor) {
            if (s != null && s.length() > 0)
                chars(g, f, s.toCharArray(), x, y, anchor);
        }

        private static void chars(Graphics g, Font2 f, char[] c, int x, int y, int anchor) {
            // Characters pass through processChars before drawing, as elsewhere in the UI.
            c = UiUtil.processChars(c);
            f.drawChars(c, g, 0, c.length, x, y, anchor);
        }
    }
}

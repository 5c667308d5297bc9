package unnamed;

public class RouteText {

    /**
     * Uses slot 1 when it holds a type 1 record, otherwise falls back to slot 2, which may be
     * null.
     */
    public static RouteRecord findRecord(RecordSet rs) {
        RouteRecord r = rs.get(1);
        return r != null && r.type == 1 ? r : rs.get(2);
    }

    /**
     * Joins two record names into one label: "Main St" and "A1" give "Main St (A1)". An empty or
     * equal second name gives the first alone, and an empty first name gives the second or "".
     */
    public static String format(RouteRecord primary, RouteRecord secondary, Object extra) {
        String a = primary == null ? null : primary.getName();
        String b = secondary == null ? null : secondary.getName();
        if (a == null || a.length() == 0)
            return b == null ? "" : b;
        return b == null || b.length() == 0 || b.equals(a) ? a : a + " (" + b + ")";
    }

    public static boolean isLongRange(RecordSet rs) {
        RouteRecord r = rs.get(1);
        // True when the slot 1 record's road class is 2 or more.
        return r != null && r.roadClass >= 2;
    }

    public static int lastPointIndex(RouteStore routes, CursorModel cursor) {
        // Index of the piece's last point counted from the cursor's first point, not from the
        // start of the route.
        return cursor.pointCount - 1;
    }
}

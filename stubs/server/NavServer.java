// Stands for the navigation server the app talks to: sign-in, position report, route, POI search, inbox, send, codes.
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

public class NavServer {
    static final int NONE = Integer.MIN_VALUE;
    static final double METRES_PER_DEGREE = 111194.9; // of latitude
    static final double[] SPEED = {11.1, 13.9, 22.2, 27.8}; // m/s by road class
    static final String[] CATS = {"All", "Fuel", "Food", "Parking", "Hotels", "Hospitals"};
    static final String[] TURN = {"", "Continue straight", "Turn right", "Turn left", "Bear right", "Bear left",
            "Turn sharp right", "Turn sharp left", "Make a U-turn"};
    static final int[] CLIP = {0, 11, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12}; // voice clip of each manoeuvre kind

    static class Street { String city, name; int cls, first, last; int[][] pt; double[] cum; }
    static class Place { int cat; int[] pt; String title, street, city, phone, notes; } // a PlaceRecord
    static class Msg { int id; String from, phone, subject, text, folder; boolean read; }
    static class Snap { Street s; int seg; int[] pt; double along; String label; }
    static class Fail extends Exception {
        final int code;
        Fail(int code, String why) { super(why); this.code = code; }
    }

    static final List<Street> streets = new ArrayList<>();
    static final List<Place> places = new ArrayList<>();
    static final List<Msg> inbox = new ArrayList<>();
    static final List<String> sent = new ArrayList<>();
    static final List<int[]> nodes = new ArrayList<>(); // the street graph: points, and edges {to node, street}
    static final List<List<int[]>> edges = new ArrayList<>();
    static final Map<String, Integer> index = new HashMap<>();
    static String user, password;
    static double cos = 1;

    public static void main(String[] args) throws IOException {
        if (args.length < 2) throw new IllegalArgumentException("arguments: <user> <password> [inbox-file]");
        user = args[0];
        password = args[1];
        streets.clear(); places.clear(); inbox.clear(); sent.clear(); // started again: afresh
        for (String line : Files.readAllLines(Path.of("stubs/server/streets.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("street")) {
                Street s = new Street();
                s.city = f[1]; s.name = f[2]; s.cls = Integer.parseInt(f[3]);
                s.first = Integer.parseInt(f[4]); s.last = Integer.parseInt(f[5]);
                String[] p = f[6].trim().split(" +");
                s.pt = new int[p.length][];
                s.cum = new double[p.length];
                for (int i = 0; i < p.length; i++) {
                    s.pt[i] = point(p[i]);
                    if (streets.isEmpty() && i == 0) cos = Math.cos(Math.toRadians(s.pt[0][0] / 1e6));
                    if (i > 0) s.cum[i] = s.cum[i - 1] + dist(s.pt[i - 1], s.pt[i]);
                }
                streets.add(s);
            } else if (f[0].equals("place")) {
                Place p = new Place();
                p.title = f[1]; p.cat = Integer.parseInt(f[2]); p.pt = point(f[3]); p.phone = f[4];
                places.add(p);
            }
        }
        for (String line : args.length > 2 ? Files.readAllLines(Path.of(args[2])) : List.<String>of()) {
            String[] f = line.split("\\|", 5);
            if (line.startsWith("#") || f.length < 5) continue;
            Msg m = new Msg();
            m.id = Integer.parseInt(f[0].trim()); m.from = f[1]; m.phone = f[2]; m.subject = f[3]; m.text = f[4];
            inbox.add(m);
        }
        int port = Integer.getInteger("port", 8642);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/nav", ex -> {
            byte[] a = answer(ex.getRequestBody().readAllBytes());
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, a.length);
            ex.getResponseBody().write(a);
            ex.close();
        });
        http.start();
        System.out.println("navigation server stand-in on http://127.0.0.1:" + port + "/nav, account '" + user + "', "
                + streets.size() + " streets, " + places.size() + " places, " + inbox.size() + " messages");
    }

    static int[] point(String latLon) {
        String[] d = latLon.split(",");
        return new int[] {(int) Math.round(Double.parseDouble(d[0]) * 1e6), (int) Math.round(Double.parseDouble(d[1]) * 1e6)};
    }

    // equirectangular metres
    static double dist(int[] a, int[] b) {
        return Math.hypot((b[0] - a[0]) / 1e6 * METRES_PER_DEGREE, (b[1] - a[1]) / 1e6 * METRES_PER_DEGREE * cos);
    }

    static double bearing(int[] a, int[] b) {
        return Math.toDegrees(Math.atan2((b[1] - a[1]) * cos, b[0] - a[0]));
    }

    static byte[] answer(byte[] req) {
        String what = "request";
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(req));
            int type = in.readUnsignedByte();
            String u = in.readUTF(), t = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            what = switch (type) {
                case 11 -> "position report"; case 20 -> "route"; case 21 -> "POI search"; case 22 -> "inbox";
                case 24 -> "send"; case 209 -> "code"; default -> "type " + type;
            } + " from '" + u + "'" + (in.available() > 0 ? " signing in on " + handset(in) : "");
            if (!u.equals(user) || !t.equals(password)) throw new Fail(-4, "sign-in needed");
            List<Object> recs = new ArrayList<>();
            try {
                DataInputStream b = new DataInputStream(new ByteArrayInputStream(data));
                for (int n = data.length < 2 ? 0 : b.readUnsignedShort(); n > 0; n--) {
                    int id = b.readShort() >> 8;
                    recs.add(id == 10 ? new int[] {b.readInt(), b.readInt()} : readPlace(b, id));
                }
            } catch (IOException e) {
                if (type != 209) throw e;
            }
            // a licence server's stand-in: no activation code is ever valid
            if (type == 209) throw new Fail(-62, "code '" + (recs.isEmpty() ? "" : ((Place) recs.get(0)).title) + "' refused");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(body);
            String said = switch (type) {
                case 11 -> report(recs.isEmpty() ? null : recs.get(0), out);
                case 20 -> route((Place) recs.get(0), (Place) recs.get(1), (int[]) recs.get(2), out);
                case 21 -> search((int[]) recs.get(0), (Place) recs.get(1), out);
                case 22 -> inbox((int[]) recs.get(0), recs.size() > 1 ? ((Place) recs.get(1)).title : "", out);
                case 24 -> send(recs, out);
                default -> throw new Fail(-10, "unknown request");
            };
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream p = new DataOutputStream(packet);
            p.writeByte(type);
            p.writeUTF(u);
            p.writeUTF(t);
            p.writeInt(body.size());
            body.writeTo(p);
            System.out.println(what + ": " + said);
            return packet.toByteArray();
        } catch (Fail f) {
            System.out.println(what + ": error " + f.code + " (" + f.getMessage() + ")");
            return new byte[] {(byte) f.code};
        } catch (Exception e) {
            System.out.println(what + ": error -10 (bad request: " + e + ")");
            return new byte[] {-10};
        }
    }

    // what a sign-in says of the handset: ids and TTS values as type=value pairs, type, firmware, name
    static String handset(DataInputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (String part : new String[] {"ids", "TTS"}) {
            s.append(part);
            for (int n = in.readUnsignedByte(); n > 0; n--) s.append(" ").append(in.readByte()).append("=").append(in.readUTF());
            s.append(", ");
        }
        return s + "handset '" + in.readUTF() + "', firmware '" + in.readUTF() + "', device '" + in.readUTF() + "'";
    }

    static Place readPlace(DataInputStream in, int id) throws IOException {
        if (id != 2) throw new IOException("record type " + id);
        Place r = new Place();
        r.cat = in.readInt();
        in.readInt();
        String[] s = new String[9];
        for (int i = 0; i < 9; i++) s[i] = in.readUTF();
        r.title = s[0]; r.street = s[2]; r.city = s[3]; r.phone = s[4]; r.notes = s[8];
        int lon = in.readInt();
        r.pt = new int[] {in.readInt(), lon};
        in.readBoolean();
        return r;
    }

    static void writePlace(DataOutputStream o, int cat, int distance, String title, String street, String city,
                           String phone, String notes, int[] pt) throws IOException {
        o.writeShort(0x0203); // PlaceRecord, version 3
        o.writeInt(cat);
        o.writeInt(distance);
        for (String s : new String[] {title, "", street, city, phone, "", "", "", notes}) o.writeUTF(s);
        o.writeInt(pt[1]);
        o.writeInt(pt[0]);
        o.writeBoolean(false);
    }

    static String address(Snap s) {
        return s.s.name + " " + Math.round(s.s.first + (s.s.last - s.s.first) * s.along / s.s.cum[s.s.cum.length - 1]);
    }

    // the point of the street list nearest a position
    static Snap nearest(int[] pt) {
        Snap best = null;
        double bestD = Double.MAX_VALUE;
        for (Street s : streets) {
            for (int i = 1; i < s.pt.length; i++) {
                int[] a = s.pt[i - 1], b = s.pt[i];
                double len = s.cum[i] - s.cum[i - 1];
                double dy = (b[0] - a[0]) / 1e6 * METRES_PER_DEGREE, dx = (b[1] - a[1]) / 1e6 * METRES_PER_DEGREE * cos;
                double py = (pt[0] - a[0]) / 1e6 * METRES_PER_DEGREE, px = (pt[1] - a[1]) / 1e6 * METRES_PER_DEGREE * cos;
                double f = Math.max(0, Math.min(1, (px * dx + py * dy) / (len * len)));
                double d = Math.hypot(px - f * dx, py - f * dy);
                if (d < bestD) {
                    bestD = d;
                    best = at(s, i - 1, f);
                }
            }
        }
        return best;
    }

    static Snap at(Street s, int seg, double f) {
        Snap p = new Snap();
        p.s = s;
        p.seg = seg;
        int[] a = s.pt[seg], b = s.pt[seg + 1];
        p.pt = new int[] {(int) Math.round(a[0] + (b[0] - a[0]) * f), (int) Math.round(a[1] + (b[1] - a[1]) * f)};
        p.along = s.cum[seg] + (s.cum[seg + 1] - s.cum[seg]) * f;
        return p;
    }

    static String report(Object rec, DataOutputStream out) throws Exception {
        int[] pt = rec instanceof int[] xy ? new int[] {xy[1], xy[0]} : rec instanceof Place r ? r.pt : new int[] {NONE, NONE};
        if (pt[0] == NONE || pt[1] == NONE) throw new Fail(-42, "no position");
        Snap s = nearest(pt);
        out.writeShort(1);
        writePlace(out, 0, 0, "", address(s), s.s.city, "", "", pt);
        return pt[0] / 1e6 + "," + pt[1] / 1e6 + " is " + address(s) + ", " + s.s.city;
    }

    static String norm(String s) {
        return s.toLowerCase().replaceAll("[^\\p{L}\\p{N}]", "");
    }

    static Street find(List<Street> in, String name) throws Fail {
        for (Street s : in) if (!norm(name).isEmpty() && norm(s.name).startsWith(norm(name))) return s;
        throw new Fail(-30, "street '" + name + "' not found");
    }

    // the address asked for: house number along the street, its middle, or where the cross street meets it
    static Snap locate(Place to) throws Fail {
        List<Street> in = new ArrayList<>();
        for (Street s : streets) {
            String c = norm(s.city), q = norm(to.city);
            if (c.startsWith(q) || q.startsWith(c)) in.add(s);
        }
        if (in.isEmpty()) throw new Fail(-21, "city '" + to.city + "' not found");
        Street s = find(in, to.street);
        int last = s.pt.length - 1;
        if (!to.notes.isBlank()) {
            Street c = find(in, to.notes);
            for (int i = 0; i <= last; i++)
                for (int[] q : c.pt)
                    if (c != s && Arrays.equals(s.pt[i], q)) {
                        Snap p = at(s, Math.min(i, last - 1), i == last ? 1 : 0);
                        p.seg = -1;
                        p.label = s.name + " & " + c.name;
                        return p;
                    }
            throw new Fail(-20, s.name + " does not meet " + c.name);
        }
        double along = s.cum[last] / 2;
        if (!to.title.isBlank()) {
            int n = to.title.trim().matches("\\d{1,6}") ? Integer.parseInt(to.title.trim()) : -1;
            if (n < Math.min(s.first, s.last) || n > Math.max(s.first, s.last))
                throw new Fail(-31, "no house number '" + to.title + "' in " + s.name);
            along = s.cum[last] * (n - s.first) / (s.last - s.first);
        }
        int i = 1;
        while (i < last && s.cum[i] < along) i++;
        return at(s, i - 1, (along - s.cum[i - 1]) / (s.cum[i] - s.cum[i - 1]));
    }

    static int node(int[] pt) {
        return index.computeIfAbsent(Arrays.toString(pt), k -> {
            nodes.add(pt);
            edges.add(new ArrayList<>());
            return nodes.size() - 1;
        });
    }

    static void link(int a, int b, int street) {
        if (a == b) return;
        edges.get(a).add(new int[] {b, street});
        edges.get(b).add(new int[] {a, street});
    }

    static String route(Place from, Place to, int[] opt, DataOutputStream out) throws Exception {
        if (from.pt[0] == NONE || from.pt[1] == NONE) throw new Fail(-40, "no start position");
        Snap a = nearest(from.pt), z = locate(to);
        String dest = z.label != null ? z.label : address(z);
        // the street graph: street points (a shared point joins streets), the start and the destination
        nodes.clear();
        edges.clear();
        index.clear();
        for (int k = 0; k < streets.size(); k++)
            for (int i = 1; i < streets.get(k).pt.length; i++)
                link(node(streets.get(k).pt[i - 1]), node(streets.get(k).pt[i]), k);
        int src = node(a.pt), dst = node(z.pt);
        for (Snap p : new Snap[] {a, z})
            for (int i = p.seg; p.seg >= 0 && i <= p.seg + 1; i++)
                link(node(p.pt), node(p.s.pt[i]), streets.indexOf(p.s));
        if (a.s == z.s && a.seg == z.seg && a.seg >= 0) link(src, dst, streets.indexOf(a.s));
        // Dijkstra: shortest (route type 1) or fastest
        int n = nodes.size();
        double[] cost = new double[n];
        int[] prev = new int[n], via = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(cost, Double.MAX_VALUE);
        cost[src] = 0;
        prev[src] = -1;
        for (int u = src; u >= 0 && u != dst; ) {
            done[u] = true;
            for (int[] e : edges.get(u)) {
                double c = cost[u] + dist(nodes.get(u), nodes.get(e[0])) / (opt[0] == 1 ? 1 : SPEED[streets.get(e[1]).cls]);
                if (c < cost[e[0]]) {
                    cost[e[0]] = c;
                    prev[e[0]] = u;
                    via[e[0]] = e[1];
                }
            }
            u = -1;
            for (int v = 0; v < n; v++) if (!done[v] && cost[v] < Double.MAX_VALUE && (u < 0 || cost[v] < cost[u])) u = v;
        }
        if (src == dst || cost[dst] == Double.MAX_VALUE) throw new Fail(-32, "no route to " + dest);
        List<Integer> path = new ArrayList<>();
        for (int v = dst; v >= 0; v = prev[v]) path.add(0, v);
        int m = path.size();
        // pieces: one per street run, ending in the turn onto the next street
        ByteArrayOutputStream pb = new ByteArrayOutputStream();
        DataOutputStream po = new DataOutputStream(pb);
        int pieces = 0, total = 0;
        double time = 0, len = 0;
        StringBuilder log = new StringBuilder();
        for (int i = 1; i < m; i++) {
            Street s = streets.get(via[path.get(i)]);
            int[] p = nodes.get(path.get(i - 1)), q = nodes.get(path.get(i));
            len += dist(p, q);
            time += dist(p, q) / SPEED[s.cls];
            Street next = i + 1 < m ? streets.get(via[path.get(i + 1)]) : null;
            if (next == s) continue;
            int kind = 12;
            String text = "Arrive at " + dest;
            if (next != null) {
                double turn = (bearing(q, nodes.get(path.get(i + 1))) - bearing(p, q) + 540) % 360 - 180, d = Math.abs(turn);
                kind = d < 20 ? 1 : d < 45 ? 4 : d < 135 ? 2 : d < 170 ? 6 : 8;
                kind += turn < 0 && kind > 1 && kind < 8 ? 1 : 0;
                text = TURN[kind] + " onto " + next.name;
            }
            po.writeShort(i);
            po.writeUTF(s.name);
            po.writeUTF("");
            po.writeByte(s.cls);
            po.writeInt((int) Math.round(len));
            po.writeByte(kind);
            po.writeUTF(text);
            po.writeByte(1);
            po.writeShort(CLIP[kind]);
            log.append("; ").append(s.name).append(" ").append(Math.round(len)).append(" m, ").append(text);
            total += Math.round(len);
            len = 0;
            pieces++;
        }
        out.writeShort(2);
        writePlace(out, 0, 0, "", address(a), a.s.city, "", "", from.pt);
        writePlace(out, 0, 0, "", dest, z.s.city, "", "", z.pt);
        out.writeShort(1);
        out.writeInt(total);
        out.writeInt((int) Math.round(time));
        out.writeUTF(dest + ", " + z.s.city);
        out.writeInt(z.pt[0]);
        out.writeInt(z.pt[1]);
        out.writeShort(m);
        for (int v : path) {
            out.writeInt(nodes.get(v)[0]);
            out.writeInt(nodes.get(v)[1]);
        }
        out.writeShort(pieces);
        pb.writeTo(out);
        return address(a) + " -> " + dest + ": " + total + " m, " + Math.round(time) + " s, " + m + " points" + log;
    }

    static String search(int[] centre, Place q, DataOutputStream out) throws IOException {
        String text = q.title.trim().toLowerCase();
        int[] c = {centre[1], centre[0]};
        boolean known = c[0] != NONE && c[1] != NONE;
        List<Place> found = new ArrayList<>();
        for (Place p : places)
            if ((q.cat <= 0 || q.cat == p.cat) && (p.title.toLowerCase().contains(text) || CATS[p.cat].toLowerCase().startsWith(text)))
                found.add(p);
        if (known) found.sort(Comparator.comparingDouble(p -> dist(c, p.pt)));
        out.writeShort(found.size());
        StringBuilder log = new StringBuilder();
        for (Place p : found) {
            Snap s = nearest(p.pt);
            int d = known ? (int) Math.round(dist(c, p.pt)) : -1;
            writePlace(out, p.cat, d, p.title, address(s), s.s.city, p.phone, CATS[p.cat], p.pt);
            log.append(log.length() > 0 ? ", " : "").append(p.title).append(known ? " " + d + " m" : "");
        }
        return "'" + q.title + "' in " + CATS[Math.max(0, Math.min(5, q.cat))] + ": " + (found.isEmpty() ? "nothing" : log);
    }

    static String inbox(int[] r, String folder, DataOutputStream out) throws Exception {
        String[] acts = {"list", "mark read", "mark unread", "delete", "move to '" + folder + "'"};
        if (r[0] < 0 || r[0] > 4) throw new Fail(-10, "inbox action " + r[0]);
        boolean hit = r[0] == 0 || r[1] == -1;
        for (Msg m : new ArrayList<>(inbox)) {
            if (r[0] == 0 || r[1] != -1 && r[1] != m.id) continue;
            hit = true;
            if (r[0] < 3) m.read = r[0] == 1;
            else if (r[0] == 3) inbox.remove(m);
            else m.folder = folder;
        }
        if (!hit) throw new Fail(-58, "no message " + r[1]);
        List<Msg> list = new ArrayList<>();
        for (Msg m : inbox) if (m.folder == null) list.add(m);
        // one RecordData (version 1, no longs, no data profiles) whose profiles are the messages
        out.write(new byte[] {0, 1, 16, 0, 1, 0, 0, (byte) list.size()});
        for (Msg m : list) {
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            DataOutputStream so = new DataOutputStream(sb);
            so.writeShort(2);
            so.writeShort(10 << 8);
            so.writeInt(m.id);
            so.writeInt(m.read ? 1 : 0);
            writePlace(so, 0, 0, m.from, "", "", m.phone, m.from, new int[] {NONE, NONE});
            out.writeLong(System.currentTimeMillis() - 3600000L * m.id);
            out.writeUTF(m.subject);
            out.writeUTF(m.from);
            out.writeUTF(m.text);
            out.writeShort(22 << 8 | 22); // the segment: a type 22 packet without credentials
            out.writeUTF("");
            out.writeUTF("");
            out.writeInt(sb.size());
            sb.writeTo(out);
        }
        return acts[r[0]] + (r[0] == 0 ? "" : r[1] == -1 ? " all" : " " + r[1]) + ": " + list.size() + " in the inbox";
    }

    static String send(List<Object> recs, DataOutputStream out) throws Exception {
        Place to = (Place) recs.get(0);
        StringBuilder s = new StringBuilder("to '" + to.title + "' <" + to.phone + ">:");
        for (Object o : recs.subList(1, recs.size())) {
            if (o instanceof int[] r) {
                String subject = "";
                for (Msg x : inbox) if (x.id == r[1]) subject = " '" + x.subject + "'";
                s.append(r[0] == 5 ? " reply to" : r[0] == 6 ? " reply all to" : " forward of").append(" message ").append(r[1]).append(subject);
            } else {
                Place p = (Place) o;
                s.append(" place '").append(p.title).append("', ").append(p.street).append(", ").append(p.city);
            }
        }
        sent.add(s.toString());
        out.writeShort(0);
        return "kept " + s + " (" + sent.size() + " sent)";
    }
}

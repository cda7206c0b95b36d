// Stand-in for the fleet web service (the real one is not reachable here). It answers the calls
// the app's Ws* classes (com.garnolia.fleet.webservices) make, from fleet-data.json,
// which sits beside this class: replies are computed from that data and each request. Times in
// the data are minutes before now; GPS trails are generated from each trip's legs.
// Run: java -cp gson.jar:. fleetserver.FleetServer [port]   (default 8080, listens on loopback)
package fleetserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class FleetServer {
    static final int PAGE = 500; // positions per page; the app asks again after a full page
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- data file shapes ----
    static class User { String username, password, customerId; List<String> organisations; }
    static class Site { String id, name; }
    static class Org { String id, name; List<Site> sites; }
    static class Vehicle { String id, site, reg, desc, icon, driver; double odo; double[] pos; }
    static class Driver { String id, site, name, employee; double[] pos; }
    static class Leg { int min, stop; double[][] path; }
    static class Trip { String vehicle, driver; int start, every = 30; List<Leg> legs;
        transient List<Pt> pts = new ArrayList<>(); transient List<int[]> legPts = new ArrayList<>();
        transient List<Double> legKm = new ArrayList<>(); transient double km; }
    static class Ev { String type; int trip; double at; Integer value; }
    static class EvType { String id, desc; }
    static class Loc { String id, org, name, colour, type; Integer radius; double[][] coords; }
    static class Place { double lat, lng; String road, suburb, town, city, region, country, zip; }
    static class Data { List<User> users; List<Org> organisations; List<Vehicle> vehicles; List<Driver> drivers;
        List<Trip> trips; List<EvType> eventTypes; List<Ev> events; List<Loc> locations; List<Place> places; }
    /** A GPS point; sec is relative to "now" (negative = in the past). */
    record Pt(long sec, double lat, double lng, int speed, int heading) {}
    /** An event after resolving it against its trip. */
    record Event(String type, Trip trip, Pt at, int value) {}

    final Data d;
    final Map<String, String> siteOrg = new HashMap<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, User> tokens = new ConcurrentHashMap<>();
    HttpServer http;
    ExecutorService pool;

    FleetServer() throws IOException {
        try (InputStream in = FleetServer.class.getResourceAsStream("fleet-data.json")) {
            if (in == null) throw new IOException("fleet-data.json not found beside FleetServer.class");
            d = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        for (Org o : d.organisations) for (Site s : o.sites) siteOrg.put(s.id, o.id);
        for (Trip t : d.trips) generate(t);
        for (Trip t : d.trips) {
            events.add(new Event("4", t, t.pts.get(0), 0));
            events.add(new Event("5", t, t.pts.get(t.pts.size() - 1), 0));
        }
        for (Ev e : d.events) {
            Trip t = d.trips.get(e.trip);
            long s = t.pts.get(0).sec() + Math.round(e.at * 60);
            Pt p = t.pts.stream().min(Comparator.comparingLong(q -> Math.abs(q.sec() - s))).get();
            events.add(new Event(e.type, t, p, e.value != null ? e.value : p.speed()));
        }
        events.sort(Comparator.comparingLong(e -> e.at().sec()));
    }

    /** Fills a trip's track: per leg a point every 'every' s, speed following 1-cos (0 at both ends). */
    static void generate(Trip t) {
        long sec = -60L * t.start;
        for (Leg leg : t.legs) {
            double[] cum = new double[leg.path.length];
            for (int i = 1; i < cum.length; i++) cum[i] = cum[i - 1] + km(leg.path[i - 1], leg.path[i]);
            double len = cum[cum.length - 1], avg = len / (leg.min / 60.0);
            int n = Math.max(1, leg.min * 60 / t.every), first = t.pts.size();
            for (int i = 0; i <= n; i++) {
                double f = (double) i / n, s = len * (f - Math.sin(2 * Math.PI * f) / (2 * Math.PI));
                int k = 1;
                while (k < cum.length - 1 && cum[k] < s) k++;
                double[] a = leg.path[k - 1], b = leg.path[k];
                double g = cum[k] == cum[k - 1] ? 0 : (s - cum[k - 1]) / (cum[k] - cum[k - 1]);
                int speed = (int) Math.round(avg * (1 - Math.cos(2 * Math.PI * f)));
                t.pts.add(new Pt(sec + (long) leg.min * 60 * i / n, a[0] + g * (b[0] - a[0]), a[1] + g * (b[1] - a[1]),
                        speed, (int) Math.round(bearing(a, b))));
            }
            t.legPts.add(new int[]{first, t.pts.size() - 1});
            t.legKm.add(len);
            t.km += len;
            sec += 60L * (leg.min + leg.stop);
        }
    }

    static double km(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double bearing(double[] a, double[] b) {
        double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dl) * Math.cos(p2), x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    // ---- lifecycle ----
    public static FleetServer start(int port) throws IOException {
        FleetServer s = new FleetServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fleet-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        FleetServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Fleet stand-in server on http://localhost:" + s.getPort());
    }

    // ---- HTTP ----
    static class HttpError extends RuntimeException { final int code; HttpError(int c, String m) { super(m); code = c; } }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            body = route(ex);
        } catch (HttpError e) {
            code = e.code;
            body = Map.of("error", e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            body = Map.of("error", String.valueOf(e));
        }
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Object route(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getRawPath().split("/", -1);
        String name = seg.length > 1 ? seg[1] : "";
        boolean timed = Set.of("trips", "positions", "events").contains(name);
        if (!Set.of("login", "organisations", "sites", "vehicles", "drivers", "search_results", "trips", "positions",
                "events", "event_types", "locations", "geolocation").contains(name) || seg.length != (timed ? 4 : 2))
            throw new HttpError(404, "no such path");
        Map<String, String> q = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), q);
        if (name.equals("login")) return login(ex, q);
        User u = tokens.get(q.getOrDefault("auth", ""));
        if (u == null) throw new HttpError(401, "missing or unknown auth token");
        long now = System.currentTimeMillis() / 60000 * 60000; // whole minute: stable across paged requests
        String org = q.get("organisation_id");
        Predicate<String> inOrg = o -> u.organisations.contains(o) && (blank(org) || org.equals(o));
        switch (name) {
            case "organisations": {
                List<Object> r = new ArrayList<>();
                for (Org o : d.organisations) if (u.organisations.contains(o.id)) r.add(obj("OrganisationId", o.id, "Name", o.name));
                return r;
            }
            case "sites": {
                List<Object> r = new ArrayList<>();
                for (Org o : d.organisations) if (inOrg.test(o.id)) for (Site s : o.sites) r.add(obj("SiteId", s.id,
                        "OrganisationId", o.id, "Name", s.name, "SystemType", "FM",
                        "DriverCount", d.drivers.stream().filter(x -> x.site.equals(s.id)).count(),
                        "VehicleCount", d.vehicles.stream().filter(x -> x.site.equals(s.id)).count()));
                return r;
            }
            case "vehicles": case "drivers": {
                boolean veh = name.equals("vehicles");
                Set<String> ids = ids(q.get(veh ? "vehicle_ids" : "driver_ids"));
                String site = q.get("site_id");
                Predicate<String[]> want = a -> inOrg.test(siteOrg.get(a[1]))
                        && (ids != null ? ids.contains(a[0]) : blank(site) || site.equals(a[1]));
                return assets(veh, want, !"f".equals(q.get("include_positions")), !"f".equals(q.get("include_associated")), now);
            }
            case "search_results": return search(q, inOrg, now);
            case "trips": case "positions": {
                long from = pathTime(seg[2]), to = pathTime(seg[3]);
                String vid = q.get("vehicle_id"), did = q.get("driver_id");
                List<Object> r = new ArrayList<>();
                List<Object[]> pts = new ArrayList<>();
                for (Trip t : d.trips) {
                    if (!inOrg.test(orgOfVehicle(t.vehicle)) || !blank(vid) && !vid.equals(t.vehicle)
                            || !blank(did) && !did.equals(t.driver)) continue;
                    long s = now + 1000 * t.pts.get(0).sec(), e = now + 1000 * t.pts.get(t.pts.size() - 1).sec();
                    if (name.equals("trips")) {
                        if (s <= to && e >= from && e <= now) r.add(tripJson(t, now, !"f".equals(q.get("include_sub_trips"))));
                    } else for (Pt p : t.pts) {
                        long ms = now + 1000 * p.sec();
                        if (ms >= from && ms <= to && ms <= now) pts.add(new Object[]{ms, pos(p, t.vehicle, t.driver, now, null)});
                    }
                }
                pts.sort(Comparator.comparingLong(a -> (Long) a[0]));
                for (Object[] a : pts.subList(0, Math.min(PAGE, pts.size()))) r.add(a[1]);
                return r;
            }
            case "events": {
                long from = pathTime(seg[2]), to = pathTime(seg[3]);
                Set<String> vids = ids(q.get("vehicle_ids")), dids = ids(q.get("driver_ids")), types = ids(q.get("event_types"));
                List<Object> r = new ArrayList<>();
                for (Event e : events) {
                    long ms = now + 1000 * e.at().sec();
                    Trip t = e.trip();
                    boolean asset = vids == null && dids == null || vids != null && vids.contains(t.vehicle)
                            || dids != null && t.driver != null && dids.contains(t.driver);
                    if (ms < from || ms > to || ms > now || !asset || types != null && !types.contains(e.type())
                            || !inOrg.test(orgOfVehicle(t.vehicle))) continue;
                    Object p = pos(e.at(), t.vehicle, t.driver, now, null);
                    r.add(obj("VehicleId", t.vehicle, "DriverId", t.driver == null ? "0" : t.driver, "DeviceTimestamp", date(ms),
                            "EventType", e.type(), "Value", e.value(), "SystemType", "FM", "StartPosition", p, "EndPosition", p));
                }
                return r;
            }
            case "event_types": {
                List<Object> r = new ArrayList<>();
                for (EvType t : d.eventTypes) r.add(obj("EventTypeId", t.id, "Description", t.desc, "SystemType", "FM"));
                return r;
            }
            case "locations": {
                List<Object> r = new ArrayList<>();
                for (Loc l : d.locations) {
                    if (!inOrg.test(l.org)) continue;
                    double pad = l.radius == null ? 0 : l.radius / 111320.0, pl = pad / Math.cos(Math.toRadians(l.coords[0][0]));
                    List<Object> c = new ArrayList<>();
                    for (double[] p : l.coords) c.add(obj("Latitude", p[0], "Longitude", p[1]));
                    r.add(obj("LocationId", l.id, "Name", l.name, "Colour", l.colour, "Type", l.type,
                            "RadiusMetres", l.radius == null ? null : String.valueOf(l.radius),
                            "MinLatitude", round(Arrays.stream(l.coords).mapToDouble(p -> p[0]).min().getAsDouble() - pad, 6),
                            "MaxLatitude", round(Arrays.stream(l.coords).mapToDouble(p -> p[0]).max().getAsDouble() + pad, 6),
                            "MinLongitude", round(Arrays.stream(l.coords).mapToDouble(p -> p[1]).min().getAsDouble() - pl, 6),
                            "MaxLongitude", round(Arrays.stream(l.coords).mapToDouble(p -> p[1]).max().getAsDouble() + pl, 6),
                            "SystemType", "FM", "Coordinates", c));
                }
                return r;
            }
            default: { // geolocation
                double[] at;
                try { at = new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng"))}; }
                catch (RuntimeException e) { throw new HttpError(400, "lat and lng are required numbers"); }
                Place p = d.places.stream().min(Comparator.comparingDouble(x -> km(at, new double[]{x.lat, x.lng}))).get();
                return obj("Road", p.road, "Suburb", p.suburb, "Town", p.town, "City", p.city, "Region", p.region,
                        "Country", p.country, "Zip", p.zip);
            }
        }
    }

    Object login(HttpExchange ex, Map<String, String> q) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8), type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int cut = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)name=\"([^\"]*)\"").matcher(part);
                if (cut > 0 && m.find()) q.put(m.group(1), part.substring(cut + 4).replaceAll("\r\n$", ""));
            }
        } else if (body.trim().startsWith("{")) {
            GSON.fromJson(body, JsonObject.class).entrySet().forEach(e -> q.put(e.getKey(), e.getValue().getAsString()));
        } else if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) parseForm(body, q);
        for (User u : d.users) {
            if (u.username.equals(q.get("username")) && u.password.equals(q.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return obj("token", token, "customerid", u.customerId, "username", u.username);
            }
        }
        throw new HttpError(401, "invalid user name or password");
    }

    /** The search_results reply: "Vehicles" and "Drivers", each as asked for (empty when matching ids of the other kind only). */
    Object search(Map<String, String> q, Predicate<String> inOrg, long now) {
        String types = q.get("entity_types");
        boolean byIds = "ids".equals(q.get("match")) || q.get("keywords") == null;
        Set<String> vids = ids(q.get("vehicle_ids")), dids = ids(q.get("driver_ids"));
        String[] words = String.valueOf(q.get("keywords")).toLowerCase().trim().split("[\\s,]+");
        boolean pos = "t".equals(q.get("include_positions")), assoc = "t".equals(q.get("include_associated"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (boolean veh : new boolean[]{true, false}) {
            Set<String> wanted = veh ? vids : dids;
            if (!blank(types) && !types.contains(veh ? "vehicles" : "drivers")) continue;
            Predicate<String[]> want = a -> { // a = {id, site, texts...}; every word must occur in the texts
                String text = String.join(" ", Arrays.copyOfRange(a, 2, a.length)).toLowerCase();
                return inOrg.test(siteOrg.get(a[1])) && (byIds ? wanted.contains(a[0]) : Arrays.stream(words).allMatch(text::contains));
            };
            r.put(veh ? "Vehicles" : "Drivers", byIds && wanted == null ? List.of() : assets(veh, want, pos, assoc, now));
        }
        return r;
    }

    /** Vehicles or drivers for which want({id, site, texts...}) holds. */
    List<Object> assets(boolean veh, Predicate<String[]> want, boolean pos, boolean assoc, long now) {
        List<Object> r = new ArrayList<>();
        if (veh) for (Vehicle v : d.vehicles) {
            if (want.test(new String[]{v.id, v.site, v.reg, v.desc})) r.add(vehicleJson(v, pos, assoc, now));
        } else for (Driver x : d.drivers) {
            if (want.test(new String[]{x.id, x.site, x.name, x.employee})) r.add(driverJson(x, pos, assoc, now));
        }
        return r;
    }

    Map<String, Object> vehicleJson(Vehicle v, boolean pos, boolean assoc, long now) {
        Driver x = assoc && v.driver != null ? d.drivers.stream().filter(y -> y.id.equals(v.driver)).findFirst().orElse(null) : null;
        return obj("VehicleId", v.id, "RegistrationNumber", v.reg, "Description", v.desc, "OrganisationId", siteOrg.get(v.site),
                "SiteId", v.site, "SystemType", "FM", "IconName", v.icon,
                "LatestPosition", pos ? latest(v.id, v.pos, t -> v.id.equals(t.vehicle), v.driver, now) : null,
                "AssociatedDriver", x == null ? null : driverJson(x, false, false, now));
    }

    Map<String, Object> driverJson(Driver x, boolean pos, boolean assoc, long now) {
        Vehicle v = d.vehicles.stream().filter(y -> x.id.equals(y.driver)).findFirst().orElse(null);
        Object p = !pos ? null : v != null ? latest(v.id, v.pos, t -> v.id.equals(t.vehicle), x.id, now)
                : latest(null, x.pos, t -> x.id.equals(t.driver), x.id, now);
        return obj("DriverId", x.id, "Name", x.name, "EmployeeNumber", x.employee, "OrganisationId", siteOrg.get(x.site),
                "SiteId", x.site, "SystemType", "FM", "LatestPosition", p,
                "AssociatedVehicle", assoc && v != null ? vehicleJson(v, false, false, now) : null);
    }

    /** Latest position: the fixed 'pos' if given, else the end of the latest finished trip matching. */
    Object latest(String vehicleId, double[] fixed, Predicate<Trip> of, String driverId, long now) {
        if (fixed != null) return pos(new Pt((long) (-60 * fixed[4]), fixed[0], fixed[1], (int) fixed[2], (int) fixed[3]),
                vehicleId, driverId, now, fixed[5] != 0);
        Trip last = null;
        for (Trip t : d.trips) if (of.test(t) && (last == null || t.start < last.start)) last = t;
        if (last == null) return null;
        return pos(last.pts.get(last.pts.size() - 1), vehicleId != null ? vehicleId : last.vehicle, driverId, now, false);
    }

    Map<String, Object> pos(Pt p, String vehicleId, String driverId, long now, Boolean ignition) {
        long ms = now + 1000 * p.sec();
        return obj("VehicleId", vehicleId, "DriverId", driverId, "DeviceTimestamp", date(ms), "ReceivedTimestamp", date(ms + 2000),
                "Latitude", round(p.lat(), 6), "Longitude", round(p.lng(), 6), "Speed", p.speed(), "Heading", p.heading(),
                "IgnitionOn", ignition);
    }

    Map<String, Object> tripJson(Trip t, long now, boolean subs) {
        Vehicle v = d.vehicles.stream().filter(x -> x.id.equals(t.vehicle)).findFirst().get();
        double endOdo = v.odo; // odometer now, minus the trips that started later
        for (Trip o : d.trips) if (o.vehicle.equals(t.vehicle) && o.start < t.start) endOdo -= o.km;
        List<Object> st = new ArrayList<>();
        double odo = endOdo - t.km;
        for (int i = 0; i < t.legs.size(); i++) {
            int[] r = t.legPts.get(i);
            odo += t.legKm.get(i);
            st.add(obj("Sequence", i + 1, "Distance", round(t.legKm.get(i), 1), "MaxSpeed", maxSpeed(t.pts.subList(r[0], r[1] + 1)),
                    "EndOdometer", round(odo, 1), "StartTimestamp", date(now + 1000 * t.pts.get(r[0]).sec()),
                    "EndTimestamp", date(now + 1000 * t.pts.get(r[1]).sec()),
                    "StartPosition", pos(t.pts.get(r[0]), t.vehicle, t.driver, now, null),
                    "EndPosition", pos(t.pts.get(r[1]), t.vehicle, t.driver, now, null)));
        }
        Pt a = t.pts.get(0), b = t.pts.get(t.pts.size() - 1);
        return obj("VehicleId", t.vehicle, "DriverId", t.driver, "SystemType", "FM", "TripType", "Business",
                "StartTimestamp", date(now + 1000 * a.sec()), "EndTimestamp", date(now + 1000 * b.sec()),
                "ReceivedTimestamp", date(now + 1000 * b.sec() + 2000),
                "StartPosition", pos(a, t.vehicle, t.driver, now, null), "EndPosition", pos(b, t.vehicle, t.driver, now, null),
                "Distance", round(t.km, 1), "EndOdometer", round(endOdo, 1), "MaxSpeed", maxSpeed(t.pts),
                "SubTrips", subs ? st : null);
    }

    // ---- helpers ----
    String orgOfVehicle(String id) {
        for (Vehicle v : d.vehicles) if (v.id.equals(id)) return siteOrg.get(v.site);
        return null;
    }

    static int maxSpeed(List<Pt> pts) { return pts.stream().mapToInt(Pt::speed).max().orElse(0); }

    static String date(long ms) { return "/Date(" + ms + ")/"; }

    static double round(double x, int places) { double f = Math.pow(10, places); return Math.round(x * f) / f; }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Comma-separated ids (a leading V/D prefix is dropped); null when the parameter is absent or blank. */
    static Set<String> ids(String csv) {
        if (blank(csv)) return null;
        Set<String> r = new HashSet<>();
        for (String s : csv.split(",")) if (!s.isBlank()) r.add(s.trim().replaceFirst("^[VD]", ""));
        return r;
    }

    static long pathTime(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        f.setLenient(false);
        try { return f.parse(s).getTime(); } catch (ParseException e) { throw new HttpError(400, "time not yyyyMMddHHmmss: " + s); }
    }

    /** Parses k=v&k=v, decoding values when they are URL-encoded and keeping them as they are otherwise. */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}

/*
 * Stand-in for the app's server (Url.MAIN_URL), which can't be had here: keeps users, parent-child links,
 * reports, geofences, messages, traffic, locations and push records in memory and answers the endpoints
 * the app calls. Push delivery (GCM) is not rebuilt: pushes are recorded.
 *
 * Requests may arrive through an HTTP proxy setting, i.e. with an absolute URI such as
 * "POST http://host/ParentalControl/User.php?RegisterUser"; dispatch uses the last path segment plus the raw query.
 * Answers: {"statusCode":1,"response":...} or {"statusCode":0,"message":"..."}; unknown requests get a bare 404.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ParentalControlServer {
    public record Push(int to, int from, int action, String message) {}

    private static final int PARENT_TYPE = 1001;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** JSON numbers are read as Long or Double; null values and NaN are written, and text unescaped. */
    private static final Gson JSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().serializeSpecialFloatingPointValues().disableHtmlEscaping().create();

    private static final class User {
        final int id, type;
        final String userId, name, deviceId;
        final List<User> children = new ArrayList<>(), parents = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        List<String> apps = List.of(), blockApps = List.of();
        String pushToken = "", updated = now();
        Double latitude, longitude;
        Map<String, Object> traffic;

        User(int id, String userId, String name, int type, String deviceId) {
            this.id = id; this.userId = userId; this.name = name; this.type = type; this.deviceId = deviceId;
        }
    }

    /** A request the server refuses; answered as {"statusCode":0,"message":...}. */
    private static final class Failure extends RuntimeException {
        Failure(String message) { super(message); }
    }

    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> usersByUserId = new HashMap<>();
    private final Map<Integer, Map<String, Object>> geofences = new LinkedHashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Map<String, Function<Map<String, Object>, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int nextGeofenceId = 1;

    private ParentalControlServer(HttpServer server) {
        this.server = server;
        routes.put("User.php?RegisterUser", this::registerUser);
        routes.put("User.php?UpdateChild", this::updateChild);
        routes.put("User.php?RemoveChild", this::removeChild);
        routes.put("User.php?UpdateUser", this::updateUser);
        routes.put("Report.php?UpdateApp", this::updateApp);
        routes.put("Report.php?UpdateBlockApp", this::updateBlockApp);
        routes.put("Report.php?GetBlockApp", m -> new ArrayList<>(user(m, "kid_object_id").blockApps));
        routes.put("Report.php?GetKidsReport", m -> user(m, "user_object_id").children.stream().map(this::report).toList());
        routes.put("Report.php?UpdateLocation", this::updateLocation);
        routes.put("Geofence.php?SaveGeofence", this::saveGeofence);
        routes.put("Geofence.php?GeofenceReport", this::geofenceReport);
        routes.put("Geofence.php?UpdateGeofence", this::updateGeofence);
        routes.put("Geofence.php?DeleteGeofence", this::deleteGeofence);
        routes.put("Notification.php?NotifyMessageToParent", this::notifyMessageToParent);
        routes.put("Notification.php?NotifyMessage", this::notifyMessage);
        routes.put("Notification.php?GetMessages", this::getMessages);
        routes.put("Traffic.php?UpdateTraffic", this::updateTraffic);
        routes.put("Traffic.php?TrafficDetail", this::trafficDetail);
    }

    public static ParentalControlServer start(int port) throws IOException {
        ParentalControlServer s = new ParentalControlServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    public synchronized List<Push> pushesTo(int objectId) {
        return pushes.stream().filter(p -> p.to() == objectId).toList();
    }

    /** The last location a user sent, as {latitude, longitude}, or null. */
    public synchronized double[] location(int objectId) {
        User u = users.get(objectId);
        return u == null || u.latitude == null ? null : new double[]{u.latitude, u.longitude};
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + start(Integer.parseInt(args[0])).port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = Objects.requireNonNullElse(exchange.getRequestURI().getPath(), "");
            String key = path.substring(path.lastIndexOf('/') + 1) + "?" + exchange.getRequestURI().getRawQuery();
            Function<Map<String, Object>, Object> route = routes.get(key);
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, Object> answer;
            try {
                answer = obj("statusCode", 1, "response", route.apply(parseBody(body)));
            } catch (Failure e) {
                answer = obj("statusCode", 0, "message", e.getMessage());
            } catch (RuntimeException e) {
                answer = obj("statusCode", 0, "message", "Bad request: " + e.getMessage());
            }
            byte[] out = JSON.toJson(answer).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    // ---- endpoints ----

    private Object registerUser(Map<String, Object> m) {
        String name = text(m, "user_name");
        if (name.isBlank()) throw new Failure("User name is required");
        String userId;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
            userId = b.toString();
        } while (usersByUserId.containsKey(userId));
        User u = new User(users.size() + 1, userId, name, integer(m, "user_type", 0), text(m, "device_id"));
        users.put(u.id, u);
        usersByUserId.put(u.userId, u);
        return obj("id", u.id, "user_id", u.userId, "user_name", u.name, "user_type", u.type);
    }

    private Object updateChild(Map<String, Object> m) {
        String kidUserId = text(m, "kid_user_id");
        User kid = usersByUserId.get(kidUserId);
        if (kid == null) throw new Failure("No child found with id " + kidUserId);
        if (kid.type == PARENT_TYPE) throw new Failure(kidUserId + " is not a child id");
        User parent = user(m, "parent_object_id");
        if (!parent.children.contains(kid)) {
            parent.children.add(kid);
            kid.parents.add(parent);
        }
        return report(kid);
    }

    private Object removeChild(Map<String, Object> m) {
        User parent = usersByUserId.get(text(m, "user_id"));
        if (parent == null) throw new Failure("Unknown user");
        User kid = users.get(integer(m, "kid_object_id"));
        if (kid == null || !parent.children.remove(kid)) throw new Failure("Child not linked");
        kid.parents.remove(parent);
        return obj("kid_object_id", kid.id);
    }

    private Object updateUser(Map<String, Object> m) {
        User u = user(m, "user_object_id");
        u.pushToken = text(m, "push_token");
        return obj("id", u.id);
    }

    private Object updateApp(Map<String, Object> m) {
        User u = user(m, "user_object_id");
        u.apps = split(text(m, "apps"));
        touch(u);
        return obj("apps", u.apps.size());
    }

    private Object updateBlockApp(Map<String, Object> m) {
        User u = user(m, "kid_object_id");
        u.blockApps = split(text(m, "block_apps"));
        touch(u);
        return obj("block_apps", u.blockApps);
    }

    private Object updateLocation(Map<String, Object> m) {
        User u = user(m, "user_object_id");
        u.latitude = dbl(m, "latitude");
        u.longitude = dbl(m, "longitude");
        touch(u);
        return obj("latitude", u.latitude, "longitude", u.longitude);
    }

    private Map<String, Object> report(User kid) {
        String message = kid.messages.isEmpty() ? "" : (String) kid.messages.get(kid.messages.size() - 1).get("message");
        return obj("user_object_id", kid.id, "user_id", kid.userId, "user_name", kid.name, "apps", kid.apps,
                "block_apps", kid.blockApps, "message", message, "updated_date", kid.updated);
    }

    private Object saveGeofence(Map<String, Object> m) {
        String name = text(m, "geofence_name");
        if (name.isBlank()) throw new Failure("Geofence name is required");
        Map<String, Object> g = obj("id", nextGeofenceId, "address", text(m, "address"),
                "latitude", dbl(m, "latitude"), "longitude", dbl(m, "longitude"), "geofence_name", name,
                "kid_object_id", user(m, "kid_object_id").id, "parent_object_id", user(m, "parent_object_id").id,
                "enable", 0, "in_time", "", "out_time", "");
        geofences.put(nextGeofenceId++, g);
        return g;
    }

    private Object geofenceReport(Map<String, Object> m) {
        int kid = integer(m, "kid_object_id");
        return geofences.values().stream().filter(g -> g.get("kid_object_id").equals(kid)).toList();
    }

    private Object updateGeofence(Map<String, Object> m) {
        Map<String, Object> g = geofences.get(integer(m, "id"));
        if (g == null) throw new Failure("Unknown geofence");
        for (String k : List.of("in_time", "out_time", "geofence_name", "address"))
            if (m.get(k) != null) g.put(k, text(m, k));
        for (String k : List.of("latitude", "longitude"))
            if (number(m, k) != null) g.put(k, dbl(m, k));
        for (String k : List.of("kid_object_id", "parent_object_id"))
            if (number(m, k) != null) g.put(k, integer(m, k));
        if (number(m, "enable") != null) g.put("enable", integer(m, "enable") != 0 ? 1 : 0);
        return g;
    }

    private Object deleteGeofence(Map<String, Object> m) {
        int id = integer(m, "id");
        if (geofences.remove(id) == null) throw new Failure("Unknown geofence");
        return obj("id", id);
    }

    private Object notifyMessageToParent(Map<String, Object> m) {
        User kid = user(m, "user_object_id");
        int action = integer(m, "action", 0);
        String message = storeMessage(kid, m, action, kid.id);
        if (kid.parents.isEmpty()) throw new Failure("No parent linked");
        kid.parents.forEach(p -> pushes.add(new Push(p.id, kid.id, action, message)));
        return obj("sent", kid.parents.size());
    }

    private Object notifyMessage(Map<String, Object> m) {
        User kid = user(m, "kid_object_id");
        int from = integer(m, "from_object_id"), action = integer(m, "action", 0);
        pushes.add(new Push(kid.id, from, action, storeMessage(kid, m, action, from)));
        return obj("sent", 1);
    }

    private String storeMessage(User kid, Map<String, Object> m, int action, int from) {
        String message = text(m, "message");
        kid.messages.add(obj("message", message, "action", action, "from_object_id", from, "created_date", now()));
        touch(kid);
        return message;
    }

    private Object getMessages(Map<String, Object> m) {
        List<Map<String, Object>> newest = new ArrayList<>(user(m, "kid_object_id").messages);
        Collections.reverse(newest);
        int offset = Math.min(Math.max(0, integer(m, "offset", 0)), newest.size());
        return obj("messages", newest.subList(offset, newest.size()));
    }

    private Object updateTraffic(Map<String, Object> m) {
        User u = user(m, "user_object_id");
        String time = text(m, "global_time");
        u.traffic = obj("delta_receive", text(m, "delta_receive"), "delta_sent", text(m, "delta_sent"),
                "traffic_apps", text(m, "traffic_apps"), "global_time", time.isEmpty() ? now() : time);
        touch(u);
        return u.traffic;
    }

    private Object trafficDetail(Map<String, Object> m) {
        User u = user(m, "user_object_id");
        return u.traffic == null ? List.of() : List.of(u.traffic);
    }

    // ---- helpers ----

    private User user(Map<String, Object> m, String key) {
        User u = users.get(integer(m, key));
        if (u == null) throw new Failure("Unknown user");
        return u;
    }

    private static void touch(User u) { u.updated = now(); }

    private static String now() { return LocalDateTime.now().format(DATE); }

    private static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.isBlank()) out.add(s.strip());
        return out;
    }

    /** The value as a string ("" when missing or null); structured values are re-serialized as JSON. */
    private static String text(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v instanceof Map || v instanceof List ? JSON.toJson(v) : String.valueOf(v);
    }

    /** A number given as a JSON number or a numeric string; null when missing or blank. */
    private static Double number(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null || v instanceof String s && s.isBlank()) return null;
        if (v instanceof Number n) return n.doubleValue();
        if (v instanceof Boolean b) return b ? 1.0 : 0.0;
        try {
            return Double.parseDouble(v.toString().strip());
        } catch (NumberFormatException e) {
            throw new Failure("Invalid " + key);
        }
    }

    private static double dbl(Map<String, Object> m, String key) {
        Double d = number(m, key);
        if (d == null) throw new Failure("Missing " + key);
        return d;
    }

    private static int integer(Map<String, Object> m, String key) { return (int) dbl(m, key); }

    private static int integer(Map<String, Object> m, String key, int fallback) {
        Double d = number(m, key);
        return d == null ? fallback : d.intValue();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** JSON object bodies are parsed as JSON, anything else as a url-encoded form. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(String body) {
        String text = body.strip();
        if (text.startsWith("{")) return (Map<String, Object>) JSON.fromJson(text, Object.class);
        Map<String, Object> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return form;
    }
}

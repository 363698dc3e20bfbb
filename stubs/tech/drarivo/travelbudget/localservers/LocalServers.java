/*
 * Stand-in for the app's four outside servers, which can't be reached from here: the sync backend
 * (https://sync.budget-app.example), the FX rates feed (https://www.budget-app.example/fxrates/), the
 * image service (https://image-service.example/) and HERE Places (https://places.api.here.com/places/v1/).
 * Written from the client's requests (SyncApiService, FxApiService, ImageApiService, PlacesApiService)
 * and the JSON its model classes parse. Each runs on 127.0.0.1 on its own port; ApplicationModule reads
 * the base URLs from the system properties travelbudget.sync.url, travelbudget.fx.url,
 * travelbudget.images.url and travelbudget.places.url.
 *
 * User identity (sync and images): the X-Firebase-ID-Token header, sent raw by SyncAuthInterceptor,
 * is read as either "<uid>" or "<uid>:<anything>" (the uid is the text before the first ':'), or as
 * a JWT-shaped "<header>.<payload>.<signature>" whose base64url JSON payload holds "user_id" or "sub"
 * (not verified). A missing or empty token gives 401; a token for another user than the userId query
 * parameter gives 403. The FX rates and places tables are data in localservers-data.json.
 */
package tech.drarivo.travelbudget.localservers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServers {
    public static final String SYNC = "travelbudget.sync.url", FX = "travelbudget.fx.url",
            IMAGES = "travelbudget.images.url", PLACES = "travelbudget.places.url";
    /** Ports main uses unless given four on the command line. */
    public static final int[] DEFAULT_PORTS = {8701, 8702, 8703, 8704};
    private static final List<String> TYPES = Arrays.asList("transaction", "trip", "user");
    private static final int MAX_BODY = 20 << 20;
    private static final double BROWSE_RADIUS_M = 10_000;
    // Like the client's hashing Gson: no HTML escaping, nulls left out, numbers written as received.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final String syncUrl, fxUrl, imagesUrl, placesUrl;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;

    // Sync state, guarded by this.
    private final Map<String, Set<String>> granted = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Stored> records = new LinkedHashMap<>(); // "type/uid", oldest write first
    private long clock;
    // Images, guarded by this.
    private final Map<String, Image> images = new HashMap<>();

    private static final class Stored {
        final String type, uid, accessKey;
        final JsonObject update;
        long ts;

        Stored(String type, String uid, String accessKey, JsonObject update) {
            this.type = type; this.uid = uid; this.accessKey = accessKey; this.update = update;
        }
    }

    private static final class Image {
        final String owner, type;
        final byte[] bytes;

        Image(String owner, String type, byte[] bytes) { this.owner = owner; this.type = type; this.bytes = bytes; }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private interface Handler {
        Reply handle(HttpExchange ex, Map<String, String> query, String path) throws IOException;
    }

    /** Starts all four on free ports and points the system properties at them. */
    public static LocalServers start() throws IOException {
        return start(0, 0, 0, 0);
    }

    /** Starts all four on the given ports (0: any free port) and sets the four system properties. */
    public static LocalServers start(int syncPort, int fxPort, int imagesPort, int placesPort) throws IOException {
        return new LocalServers(syncPort, fxPort, imagesPort, placesPort);
    }

    private LocalServers(int syncPort, int fxPort, int imagesPort, int placesPort) throws IOException {
        try (InputStream in = LocalServers.class.getResourceAsStream("localservers-data.json")) {
            if (in == null) throw new IOException("localservers-data.json is not on the class path");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        try {
            syncUrl = "http://127.0.0.1:" + serve(syncPort, "/", this::sync);
            fxUrl = "http://127.0.0.1:" + serve(fxPort, "/fxrates/", this::fx) + "/fxrates/";
            imagesUrl = "http://127.0.0.1:" + serve(imagesPort, "/", this::images) + "/";
            placesUrl = "http://127.0.0.1:" + serve(placesPort, "/places/v1/", this::places) + "/places/v1/";
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
        for (Map.Entry<String, String> e : urls().entrySet()) System.setProperty(e.getKey(), e.getValue());
    }

    /** The system property names and the base URLs they are set to. */
    public Map<String, String> urls() {
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put(SYNC, syncUrl);
        urls.put(FX, fxUrl);
        urls.put(IMAGES, imagesUrl);
        urls.put(PLACES, placesUrl);
        return urls;
    }

    /** Stops the servers and clears the system properties that still point at them. */
    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        executor.shutdownNow();
        if (syncUrl != null && placesUrl != null) {
            for (Map.Entry<String, String> e : urls().entrySet()) {
                if (e.getValue().equals(System.getProperty(e.getKey()))) System.clearProperty(e.getKey());
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int[] ports = DEFAULT_PORTS.clone();
        if (args.length == 4) for (int i = 0; i < 4; i++) ports[i] = Integer.parseInt(args[i]);
        else if (args.length != 0) throw new IllegalArgumentException("usage: LocalServers [syncPort fxPort imagesPort placesPort]");
        LocalServers s = start(ports[0], ports[1], ports[2], ports[3]);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Local servers are up; run the app's JVM with:");
        for (Map.Entry<String, String> e : s.urls().entrySet()) System.out.println("  -D" + e.getKey() + "=" + e.getValue());
        System.out.println("Stop with Ctrl-C.");
    }

    private int serve(int port, String context, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(context, ex -> {
            Reply reply;
            try {
                reply = handler.handle(ex, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestURI().getPath().substring(context.length()));
            } catch (HttpError e) {
                reply = json(e.code, error(e.getMessage()));
            } catch (RuntimeException e) { // unreadable JSON or parameters
                reply = json(400, error(String.valueOf(e)));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
            ex.close();
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    // ---- Sync backend ----

    private Reply sync(HttpExchange ex, Map<String, String> q, String path) throws IOException {
        String call = ex.getRequestMethod() + " " + path;
        if (call.equals("GET api/status")) return json(200, object("status", "up"));
        String user = authorize(ex, q);
        byte[] body = readBody(ex);
        synchronized (this) {
            switch (call) {
                case "POST api/push":
                    pushTokens.put(user, parse(body).getAsJsonObject().get("token").getAsString());
                    return ok();
                case "GET api/access":
                    return json(200, object("result", GSON.toJsonTree(held(user))));
                case "POST api/access":
                    for (JsonElement id : parse(body).getAsJsonArray()) {
                        if (id.getAsString().isEmpty()) throw new HttpError(400, "empty access id");
                        granted(user).add(id.getAsString());
                    }
                    return ok();
                case "DELETE api/access":
                    granted(user).remove(required(q, "accessId"));
                    return ok();
                case "POST api/sync":
                    return syncChanges(user, Long.parseLong(required(q, "lastUpdatedAt")), parse(body).getAsJsonArray());
                case "POST api/sync/integrity":
                    return integrity(user, parse(body).getAsJsonObject().getAsJsonObject("md5Hashes"));
                default:
                    throw new HttpError(404, "no endpoint " + call);
            }
        }
    }

    private Set<String> granted(String user) {
        return granted.computeIfAbsent(user, u -> new LinkedHashSet<>());
    }

    /** The access ids a user holds: the user's own uid and every id the user added. */
    private Set<String> held(String user) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(user);
        ids.addAll(granted(user));
        return ids;
    }

    /**
     * Stores the posted updates (an update without accessId belongs to the poster's own uid) under
     * one new timestamp and answers everything newer than since under the poster's access ids,
     * leaving out what this request itself wrote.
     */
    private Reply syncChanges(String user, long since, JsonArray updates) {
        Set<String> held = held(user);
        List<Stored> incoming = new ArrayList<>();
        for (JsonElement e : updates) {
            JsonObject u = e.getAsJsonObject();
            String type = u.get("type").getAsString(), kind = u.get("lastUpdateType").getAsString();
            if (!TYPES.contains(type) || !(kind.equals("write") || kind.equals("delete"))
                    || kind.equals("write") && !(u.get("data") instanceof JsonObject)) {
                throw new HttpError(400, "bad update " + u.get("uid"));
            }
            JsonElement accessId = u.get("accessId");
            String key = accessId == null || accessId.isJsonNull() ? user : accessId.getAsString();
            Stored old = records.get(type + "/" + u.get("uid").getAsString());
            if (!held.contains(key) || old != null && !held.contains(old.accessKey)) {
                throw new HttpError(403, "access id not held by " + user + ": " + (held.contains(key) ? old.accessKey : key));
            }
            incoming.add(new Stored(type, u.get("uid").getAsString(), key, u));
        }
        long ts = clock = Math.max(System.currentTimeMillis(), clock + 1);
        for (Stored s : incoming) {
            s.ts = ts;
            s.update.addProperty("lastUpdatedAt", ts);
            records.remove(s.type + "/" + s.uid);
            records.put(s.type + "/" + s.uid, s);
        }
        JsonObject resultMap = new JsonObject();
        for (String type : TYPES) resultMap.add(type, new JsonArray());
        for (Stored s : records.values()) {
            if (s.ts > since && held.contains(s.accessKey) && !incoming.contains(s)) {
                resultMap.getAsJsonArray(s.type).add(s.update);
            }
        }
        JsonObject reply = object("syncTimestamp", ts);
        reply.add("resultMap", resultMap);
        return json(200, reply);
    }

    /**
     * Hashes, per type, what the user can see the way the client hashes its database: the live
     * objects sorted by uid, as one compact JSON array, MD5 in lowercase hex.
     */
    private Reply integrity(String user, JsonObject clientHashes) {
        Set<String> held = held(user);
        JsonObject hashes = new JsonObject();
        JsonArray notMatching = new JsonArray();
        for (String type : TYPES) {
            List<Stored> live = new ArrayList<>();
            for (Stored s : records.values()) {
                if (s.type.equals(type) && s.update.get("data") instanceof JsonObject && held.contains(s.accessKey)) live.add(s);
            }
            live.sort(Comparator.comparing(s -> s.uid));
            JsonArray objects = new JsonArray();
            for (Stored s : live) objects.add(s.update.get("data"));
            String md5 = md5(GSON.toJson(objects));
            hashes.addProperty(type, md5);
            JsonElement theirs = clientHashes.get(type);
            if (theirs == null || !md5.equals(theirs.getAsString())) notMatching.add(type);
        }
        JsonObject reply = object("match", notMatching.size() == 0);
        reply.add("md5Hashes", hashes);
        reply.add("notMatching", notMatching);
        return json(200, reply);
    }

    // ---- FX rates ----

    private Reply fx(HttpExchange ex, Map<String, String> q, String path) {
        if (!ex.getRequestMethod().equals("GET") || !(path.isEmpty() || path.equals("live"))) {
            throw new HttpError(404, "no endpoint " + ex.getRequestMethod() + " " + path);
        }
        JsonObject reply = object("success", true);
        reply.addProperty("source", "USD");
        reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
        reply.add("quotes", data.get("quotes"));
        return json(200, reply);
    }

    // ---- Images ----

    private Reply images(HttpExchange ex, Map<String, String> q, String path) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.startsWith("api/v1/image/")) {
            Image image;
            synchronized (this) { image = images.get(path.substring("api/v1/image/".length())); }
            if (image == null) throw new HttpError(404, "no image " + path);
            return new Reply(200, image.type, image.bytes);
        }
        if (!path.equals("api/v1/image")) throw new HttpError(404, "no endpoint " + path);
        String user = authorize(ex, q);
        if (method.equals("POST")) {
            String[] part = new String[3];
            byte[] bytes = imagePart(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex), part);
            if (bytes.length == 0) throw new HttpError(400, "empty image");
            Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(part[0] == null ? "" : part[0]);
            String filename = UUID.randomUUID() + (ext.find() ? ext.group().toLowerCase(Locale.ROOT) : "");
            synchronized (this) { images.put(filename, new Image(user, part[1], bytes)); }
            JsonObject result = object("filename", filename);
            result.addProperty("url", imagesUrl + "api/v1/image/" + filename);
            return json(200, object("result", result));
        }
        if (method.equals("DELETE")) {
            String url = required(q, "url");
            String filename = url.substring(url.lastIndexOf('/') + 1);
            synchronized (this) {
                Image image = images.get(filename);
                if (image == null || !url.startsWith(imagesUrl)) throw new HttpError(404, "no image " + url);
                if (!image.owner.equals(user)) throw new HttpError(403, "image belongs to another user");
                images.remove(filename);
            }
            return ok();
        }
        throw new HttpError(405, method + " not allowed");
    }

    /** The bytes of the multipart/form-data part named "image"; out gets its file name and type. */
    private static byte[] imagePart(String contentType, byte[] body, String[] out) {
        String type = contentType == null ? "" : contentType;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            throw new HttpError(400, "expected multipart/form-data");
        }
        String all = new String(body, StandardCharsets.ISO_8859_1), delimiter = "--" + boundary.group(1);
        for (int start = all.indexOf(delimiter); start >= 0; ) {
            int next = all.indexOf("\r\n" + delimiter, start + delimiter.length());
            if (next < 0) break;
            String part = all.substring(start + delimiter.length() + 2, next);
            int split = part.indexOf("\r\n\r\n");
            String headers = split < 0 ? "" : part.substring(0, split);
            if (Pattern.compile("(?im)^content-disposition:[^\r\n]*[;\\s]name=\"image\"").matcher(headers).find()) {
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Matcher partType = Pattern.compile("(?im)^content-type:\\s*([^\r\n;]+)").matcher(headers);
                out[0] = filename.find() ? filename.group(1) : null;
                out[1] = partType.find() ? partType.group(1).trim() : "application/octet-stream";
                return part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next + 2;
        }
        throw new HttpError(400, "no part named image");
    }

    // ---- HERE Places ----

    private Reply places(HttpExchange ex, Map<String, String> q, String path) {
        boolean browse = path.equals("browse");
        if (!ex.getRequestMethod().equals("GET") || !browse && !path.equals("autosuggest")) {
            throw new HttpError(404, "no endpoint " + path);
        }
        // Only checks that app_id and app_code are present and not empty, so any values pass here,
        // whereas HERE Places checks them against registered credentials and refuses unknown ones.
        if (q.getOrDefault("app_id", "").isEmpty() || q.getOrDefault("app_code", "").isEmpty()) {
            throw new HttpError(401, "app_id and app_code are required");
        }
        String[] at = required(q, "at").split(",");
        if (at.length != 2) throw new HttpError(400, "at must be lat,lng");
        double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
        String[] terms = browse ? new String[0] : required(q, "q").trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (!browse && terms[0].isEmpty()) throw new HttpError(400, "q is empty");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double plat = p.get("lat").getAsDouble(), plng = p.get("lng").getAsDouble();
            int distance = (int) Math.round(distanceMetres(lat, lng, plat, plng));
            String title = p.get("title").getAsString();
            if (browse ? distance > BROWSE_RADIUS_M : !matches(title, terms)) continue;
            JsonArray position = new JsonArray();
            position.add(plat);
            position.add(plng);
            JsonObject item = new JsonObject();
            if (!browse) item.addProperty("resultType", "place");
            item.add("position", position);
            item.addProperty("distance", distance);
            item.addProperty("title", title);
            item.add("vicinity", p.get("vicinity"));
            if (browse) {
                JsonArray categories = new JsonArray();
                categories.add(object("id", p.get("category").getAsString()));
                item.add("categories", categories);
            } else {
                item.add("category", p.get("category"));
            }
            found.add(item);
        }
        found.sort(Comparator.comparingInt(item -> item.get("distance").getAsInt()));
        JsonArray items = new JsonArray();
        int size = Integer.parseInt(q.getOrDefault("size", "20"));
        for (JsonObject item : found.subList(0, Math.min(size, found.size()))) items.add(item);
        return json(200, object("results", browse ? object("items", items) : items));
    }

    /** Every term starts some word of the name, ignoring case. */
    private static boolean matches(String title, String[] terms) {
        List<String> words = Arrays.asList(title.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"));
        for (String term : terms) {
            if (words.stream().noneMatch(w -> w.startsWith(term))) return false;
        }
        return true;
    }

    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---- Helpers ----

    /** The user the X-Firebase-ID-Token header names; it must be the userId query parameter. */
    private static String authorize(HttpExchange ex, Map<String, String> q) {
        String user = uidOf(ex.getRequestHeaders().getFirst("X-Firebase-ID-Token"));
        if (user == null) throw new HttpError(401, "missing or unreadable X-Firebase-ID-Token");
        if (!user.equals(q.get("userId"))) throw new HttpError(403, "the token is not for userId " + q.get("userId"));
        return user;
    }

    static String uidOf(String token) {
        if (token == null || token.isEmpty()) return null;
        String[] jwt = token.split("\\.");
        if (jwt.length == 3) {
            try {
                JsonObject claims = parse(Base64.getUrlDecoder().decode(jwt[1])).getAsJsonObject();
                JsonElement uid = claims.has("user_id") ? claims.get("user_id") : claims.get("sub");
                return uid == null || uid.getAsString().isEmpty() ? null : uid.getAsString();
            } catch (RuntimeException e) {
                return null;
            }
        }
        String uid = token.indexOf(':') < 0 ? token : token.substring(0, token.indexOf(':'));
        return uid.isEmpty() ? null : uid;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new HttpError(400, "missing query parameter " + name);
        return value;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                if (out.size() > MAX_BODY) throw new HttpError(413, "body too large");
            }
        }
        return out.toByteArray();
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject object(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject error(String message) {
        return object("error", message);
    }

    /** Acknowledgement: a JSON string, so callers reading Response<String> parse it too. */
    private static Reply ok() {
        return json(200, GSON.toJsonTree("ok"));
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}

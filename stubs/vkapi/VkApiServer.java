// Stand-in for the VK API server, for this machine only: serves the VK API methods the app calls
// from stubs/vkapi/vk-data.json, computing each answer from the request.
package vkapi;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VkApiServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonArray users, groups, tracks;

    /** An API error answered as {"error":{...}}. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
        static ApiError param(String name) {
            return new ApiError(100, "One of the parameters specified was missing or invalid: " + name);
        }
    }

    private VkApiServer(int port, JsonObject data) throws IOException {
        users = data.getAsJsonArray("users");
        groups = data.getAsJsonArray("groups");
        tracks = data.getAsJsonArray("tracks");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "vk-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static VkApiServer start(int port) throws IOException {
        return start(port, new File("stubs/vkapi/vk-data.json"));
    }

    public static VkApiServer start(int port, File data) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            return new VkApiServer(port, new JsonParser().parse(r).getAsJsonObject());
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrl() { return "http://localhost:" + getPort() + "/method/"; }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        VkApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/method/")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) parseForm(readAll(ex.getRequestBody()), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "localhost:" + getPort();
            JsonObject reply = new JsonObject();
            try {
                reply.add("response", call(path.substring("/method/".length()), p, host));
            } catch (ApiError e) {
                JsonObject err = new JsonObject();
                err.addProperty("error_code", e.code);
                err.addProperty("error_msg", e.getMessage());
                reply.add("error", err);
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    // ---- API methods ----

    private JsonElement call(String method, Map<String, String> p, String host) throws ApiError {
        String token = p.get("access_token");
        // Any non-blank token passes and no user is tied to it. The real VK API checks the token
        // and answers error 5 when it is invalid.
        if (token == null || token.trim().isEmpty())
            throw new ApiError(5, "User authorization failed: no access_token passed.");
        boolean counters = p.containsKey("fields") && Arrays.asList(p.get("fields").split("\\s*,\\s*")).contains("counters");
        JsonArray list = new JsonArray();
        switch (method) {
            case "audio.get": {
                long owner = num(p, "owner_id");
                for (JsonObject t : objects(tracks)) if (owners(t).contains(owner)) list.add(audio(t, owner, host));
                return counted(list);
            }
            case "audio.search": {
                String q = str(p, "q").toLowerCase(Locale.ROOT);
                for (JsonObject t : objects(tracks)) {
                    String text = (t.get("artist").getAsString() + "\n" + t.get("title").getAsString()).toLowerCase(Locale.ROOT);
                    if (text.contains(q)) list.add(audio(t, null, host));
                }
                return counted(list);
            }
            case "audio.getRecommendations": {
                long userId = num(p, "user_id");
                List<Long> friends = ids(user(userId), "friends");
                List<JsonObject> picked = new ArrayList<>();
                for (JsonObject t : objects(tracks)) {
                    if (!owners(t).contains(userId) && holders(t, friends) > 0) picked.add(t);
                }
                picked.sort((a, b) -> holders(b, friends) - holders(a, friends)); // stable: ties keep data order
                for (JsonObject t : picked) list.add(audio(t, null, host));
                return counted(list);
            }
            case "audio.getPopular": {
                List<JsonObject> all = objects(tracks);
                all.sort((a, b) -> owners(b).size() - owners(a).size());
                for (JsonObject t : all) list.add(audio(t, null, host));
                return list;
            }
            case "users.get":
                // user_ids is required here, while the real users.get returns the token's own user
                // when it is left out.
                return lookup(numList(p, "user_ids"), users, counters, false);
            case "groups.getById":
                return lookup(numList(p, "group_ids"), groups, counters, true);
            case "friends.get":
                // user_id is required here, while the real friends.get and groups.get fall back to
                // the current user.
                return counted(lookup(ids(user(num(p, "user_id")), "friends"), users, counters, false));
            case "groups.get":
                return counted(lookup(ids(user(num(p, "user_id")), "groups"), groups, counters, true));
            default:
                throw new ApiError(3, "Unknown method passed.");
        }
    }

    // ---- JSON building ----

    private JsonObject audio(JsonObject t, Long owner, String host) {
        JsonObject a = new JsonObject();
        long id = t.get("id").getAsLong();
        a.addProperty("id", id);
        a.addProperty("owner_id", owner != null ? owner : owners(t).get(0));
        a.addProperty("artist", t.get("artist").getAsString());
        a.addProperty("title", t.get("title").getAsString());
        a.addProperty("duration", t.get("duration").getAsInt());
        a.addProperty("url", "http://" + host + "/audio/" + id + ".mp3");
        return a;
    }

    /** The known users (or groups) with the given ids, in that order, as API objects. */
    private JsonArray lookup(List<Long> ids, JsonArray from, boolean counters, boolean group) {
        JsonArray out = new JsonArray();
        for (long id : ids) {
            JsonObject src = find(from, group ? Math.abs(id) : id);
            if (src == null) continue;
            JsonObject o = new JsonObject();
            // Users get photo_50 whenever the data has it, and no other requested fields except
            // counters. The real users.get adds photo_50 only when fields names it.
            for (String k : group ? new String[] {"id", "name", "photo_100"} : new String[] {"id", "first_name", "last_name", "photo_50"})
                if (src.has(k)) o.add(k, src.get(k));
            if (counters) o.add("counters", audioCounter(group ? -Math.abs(id) : id));
            out.add(o);
        }
        return out;
    }

    private JsonObject audioCounter(long owner) {
        int n = 0;
        for (JsonObject t : objects(tracks)) if (owners(t).contains(owner)) n++;
        JsonObject c = new JsonObject();
        c.addProperty("audios", n);
        return c;
    }

    private static JsonObject counted(JsonArray items) {
        JsonObject r = new JsonObject();
        r.addProperty("count", items.size());
        r.add("items", items);
        return r;
    }

    // ---- data helpers ----

    private static List<JsonObject> objects(JsonArray arr) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<Long> ids(JsonObject o, String key) {
        List<Long> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsLong());
        return out;
    }

    private static List<Long> owners(JsonObject track) { return ids(track, "owners"); }

    private static int holders(JsonObject track, List<Long> people) {
        int n = 0;
        for (long o : owners(track)) if (people.contains(o)) n++;
        return n;
    }

    private static JsonObject find(JsonArray arr, long id) {
        for (JsonObject o : objects(arr)) if (o.get("id").getAsLong() == id) return o;
        return null;
    }

    private JsonObject user(long id) throws ApiError {
        JsonObject u = find(users, id);
        if (u == null) throw ApiError.param("user_id");
        return u;
    }

    private static String str(Map<String, String> p, String name) throws ApiError {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw ApiError.param(name);
        return v.trim();
    }

    private static long num(Map<String, String> p, String name) throws ApiError {
        try { return Long.parseLong(str(p, name)); } catch (NumberFormatException e) { throw ApiError.param(name); }
    }

    private static List<Long> numList(Map<String, String> p, String name) throws ApiError {
        List<Long> out = new ArrayList<>();
        try {
            for (String s : str(p, name).split(",")) if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        } catch (NumberFormatException e) { throw ApiError.param(name); }
        if (out.isEmpty()) throw ApiError.param(name);
        return out;
    }
}

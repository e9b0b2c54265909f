// Stand-in for the servers the SDK talks to, none of which can be had here: the SDK's own HTTP
// server (every GhwConfig.REQUEST_URL_*), the tracking server (/v3.do) and the Facebook graph
// (under /graph). One small in-process server on localhost answers each endpoint the code calls, in
// the JSON the calling code parses, from what it is sent and from the data files of stubs/data
// (folder set by the system property stubs.data). It keeps what it is sent in memory for the
// process, so a later request sees it; records() lists every request received.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServer {

    /** Items on a page of a graph list when the request sets no limit: few, so that paging is used. */
    private static final int GRAPH_PAGE_SIZE = 2;

    private static StandInServer sRunning;

    private final HttpServer server;
    private final AtomicInteger sequence = new AtomicInteger(1000);
    private final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();
    private final List<JSONObject> invites = new ArrayList<JSONObject>();
    private final TreeMap<Integer, byte[]> patches = new TreeMap<Integer, byte[]>();
    private final JSONObject graph;

    /** One request as received: method, path and its form, query or JSON fields. */
    public static final class Record {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Record(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private StandInServer(int port) throws IOException {
        try {
            graph = new JSONObject(StubsData.read("facebook.json"));
        } catch (JSONException e) {
            throw new IOException("Bad stubs data facebook.json: " + e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Starts the server on the port, or gives the one already running. */
    public static synchronized StandInServer start(int port) throws IOException {
        if (sRunning == null) {
            sRunning = new StandInServer(port);
        }
        return sRunning;
    }

    public static synchronized StandInServer get() {
        return sRunning;
    }

    /** Every request received, oldest first. */
    public List<Record> records() {
        synchronized (records) {
            return new ArrayList<Record>(records);
        }
    }

    /** Holds a patch APK of the version, to announce and serve. */
    public synchronized void putPatch(int version, byte[] apk) {
        patches.put(version, apk);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            byte[] bytes = ("{\"code\":500,\"msg\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
        } else {
            parseForm(body, params);
        }
        records.add(new Record(exchange.getRequestMethod(), path, params, body));
        if ("/v1/patch/download.do".equals(path)) {
            download(exchange, params);
            return;
        }
        if (path.startsWith("/icon/")) {
            byte[] png = Files.readAllBytes(StubsData.file("app_icon.png").toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
            return;
        }
        Answer answer;
        synchronized (this) {
            answer = path.startsWith("/graph/") ? graph(exchange.getRequestMethod(), path.substring(6), params)
                    : sdk(exchange, path, params);
        }
        send(exchange, answer.status, answer.json);
    }

    private static final class Answer {
        final int status;
        final JSONObject json;

        Answer(int status, JSONObject json) {
            this.status = status;
            this.json = json;
        }
    }

    private static Answer ok(JSONObject json) {
        return new Answer(200, json);
    }

    private static JSONObject code(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("message", msg);
    }

    // ---------------------------------------------------------------- the SDK's server

    private Answer sdk(HttpExchange exchange, String path, Map<String, String> p) throws IOException, JSONException {
        switch (path) {
            case "/v1/config/client.do": {
                JSONObject config = new JSONObject(StubsData.read("server.json")).getJSONObject("client_config");
                return ok(config.put("code", 200));
            }
            case "/v1/channel.do": {
                JSONObject channel = new JSONObject(StubsData.read("server.json")).getJSONObject("channel");
                return ok(code(200, "ok").put("channelId", channel.getString("channelId"))
                        .put("campaignId", channel.getString("campaignId")));
            }
            case "/v3.do":
                return p.containsKey("event") ? ok(new JSONObject())
                        : new Answer(400, new JSONObject().put("errmsg", "event is required"));
            case "/v1/event/install/first_launch.do":
            case "/v1/event/install/app_wall_tracking.do":
            case "/v1/crash_report.do":
            case "/v1/patch/update/callback.do":
                return ok(code(200, "Recorded"));
            case "/v2/init.do":
                return login(p);
            case "/v1/binding.do":
                return bind(p);
            case "/v2/bind_list.do":
                return bindList(p);
            case "/v2/disbind.do":
                return unbind(p);
            case "/v1/pay/products.do": {
                JSONArray ids = new JSONArray();
                JSONArray products = new JSONArray(StubsData.read("products.json"));
                for (int i = 0; i < products.length(); i++) {
                    ids.put(products.getJSONObject(i).getString("productId"));
                }
                return ok(code(200, "ok").put("productIds", ids));
            }
            case "/v1/pay/create_order.do":
                return ok(code(200, "Order created").put("orderId", "ORD" + sequence.incrementAndGet())
                        .put("defaultCurrency", p.get("currencyCode"))
                        .put("defaultAmountMicro", Long.parseLong(p.get("orderAmountMicros")))
                        .put("virtualCoinAmount", coinsOf(p.get("productId")))
                        .put("virtualCurrency", "gem"));
            case "/v1/pay/pay_result.do":
                return ok(code(200, "Status recorded").put("status", Integer.parseInt(p.get("status"))));
            case "/v1/create_invite.do":
                invites.add(new JSONObject().put("fbUserId", p.get("fbUserId")).put("requestId", p.get("requestId"))
                        .put("to", new JSONArray(p.get("toFbUserIds"))));
                return ok(code(200, "Invite recorded"));
            case "/v1/fb_invite_install.do":
            case "/v1/fb_invite_reward.do": {
                String inviter = inviterOf(p.get("fbUserId"));
                if (inviter == null) {
                    return ok(code(404, "No invite found for " + p.get("fbUserId")));
                }
                String what = path.endsWith("install.do") ? "install" : "event " + p.get("eventName");
                return ok(code(200, "Reward for the " + what + " goes to inviter " + inviter));
            }
            case "/v1/app_wall.do":
                return ok(code(200, "ok").put("apps", new JSONArray(StubsData.read("app_wall.json"))));
            case "/v1/patch/update/check.do": {
                int version = Integer.parseInt(p.get("patchVersion"));
                Map.Entry<Integer, byte[]> newest = patches.lastEntry();
                if (newest == null || newest.getKey() <= version) {
                    return ok(code(200, "No update").put("upgrated", false));
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                return ok(code(200, "Update found").put("upgrated", true).put("patchId", newest.getKey())
                        .put("patchVersion", newest.getKey()).put("patchEncrypt", md5(newest.getValue()))
                        .put("moduleId", "lancetown").put("isMandatory", false)
                        .put("downloadUrl", "http://" + host + "/v1/patch/download.do?version=" + newest.getKey()));
            }
            default:
                return new Answer(404, code(404, "No such endpoint: " + path));
        }
    }

    private Answer login(Map<String, String> p) throws JSONException {
        String platform = p.get("platform");
        JSONObject account = null;
        if (p.containsKey("userId")) {
            account = accounts.get("user:" + p.get("userId"));
            if (account == null || !account.getString("token").equals(p.get("ghwToken"))) {
                return ok(code(401, "Unknown user or token"));
            }
        } else if ("GUEST".equals(platform)) {
            account = accounts.get("GUEST:" + p.get("clientId"));
        } else {
            String platformUserId = platformUserId(platform, p.get("accessToken"));
            if (platformUserId == null) {
                return ok(code(401, "Invalid " + platform + " access token"));
            }
            account = accounts.get(platform + ":" + platformUserId);
            if (account == null) {
                for (Map.Entry<String, Map<String, String>> bound : bindings.entrySet()) {
                    if (platformUserId.equals(bound.getValue().get(platform))) {
                        account = accounts.get("user:" + bound.getKey());
                    }
                }
            }
            if (account == null) {
                account = newAccount(platform);
            }
            accounts.put(platform + ":" + platformUserId, account);
        }
        if (account == null) {
            account = newAccount(platform);
            accounts.put("GUEST:" + p.get("clientId"), account);
        }
        return ok(code(200, "Login success").put("userId", account.getString("userId"))
                .put("token", account.getString("token")).put("platform", platform));
    }

    private JSONObject newAccount(String platform) throws JSONException {
        int id = sequence.incrementAndGet();
        JSONObject account = new JSONObject().put("userId", String.valueOf(id)).put("token", "T" + id + "-" + platform);
        accounts.put("user:" + id, account);
        return account;
    }

    private Answer bind(Map<String, String> p) throws JSONException {
        if (!accounts.containsKey("user:" + p.get("userId"))) {
            return ok(code(401, "Unknown user " + p.get("userId")));
        }
        String platformUserId = platformUserId(p.get("platform"), p.get("accessToken"));
        if (platformUserId == null) {
            return ok(code(401, "Invalid " + p.get("platform") + " access token"));
        }
        bindingsOf(p.get("userId")).put(p.get("platform"), platformUserId);
        return ok(code(200, "Binding success").put("puserId", platformUserId));
    }

    private Answer bindList(Map<String, String> p) throws JSONException {
        JSONObject account = accounts.get("user:" + p.get("userId"));
        if (account == null || !account.getString("token").equals(p.get("ghwToken"))) {
            return ok(code(401, "Unknown user or token"));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> bound : bindingsOf(p.get("userId")).entrySet()) {
            data.put(new JSONObject().put("platform", bound.getKey()).put("puserId", bound.getValue()));
        }
        return ok(code(200, "ok").put("data", data));
    }

    private Answer unbind(Map<String, String> p) throws JSONException {
        Map<String, String> bound = bindingsOf(p.get("userId"));
        if (!p.get("pUserId").equals(bound.get(p.get("platform")))) {
            return ok(code(404, p.get("platform") + " account " + p.get("pUserId") + " is not bound"));
        }
        bound.remove(p.get("platform"));
        return ok(code(200, "Unbinding success"));
    }

    private Map<String, String> bindingsOf(String userId) {
        Map<String, String> bound = bindings.get(userId);
        if (bound == null) {
            bound = new TreeMap<String, String>();
            bindings.put(userId, bound);
        }
        return bound;
    }

    /** The platform's user id for its access token, from the stand-in users' data files. */
    private String platformUserId(String platform, String accessToken) throws JSONException {
        JSONObject user = "FACEBOOK".equals(platform) ? graph.getJSONObject("me")
                : "GOOGLE".equals(platform) ? new JSONObject(StubsData.read("google.json")) : null;
        return user != null && user.getString("token").equals(accessToken) ? user.getString("id") : null;
    }

    private long coinsOf(String productId) throws JSONException {
        JSONArray products = new JSONArray(StubsData.read("products.json"));
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i).optLong("gems");
            }
        }
        return 0;
    }

    private String inviterOf(String fbUserId) throws JSONException {
        for (JSONObject invite : invites) {
            JSONArray to = invite.getJSONArray("to");
            for (int i = 0; i < to.length(); i++) {
                if (to.getString(i).equals(fbUserId)) {
                    return invite.getString("fbUserId");
                }
            }
        }
        return null;
    }

    private void download(HttpExchange exchange, Map<String, String> p) throws IOException, JSONException {
        byte[] apk;
        synchronized (this) {
            apk = patches.get(Integer.valueOf(p.get("version")));
        }
        if (!"Ghw-Sdk-Patch".equals(exchange.getRequestHeaders().getFirst("Auth-Token"))) {
            send(exchange, 403, code(403, "Auth-Token required"));
        } else if (apk == null) {
            send(exchange, 404, code(404, "No such patch"));
        } else {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        }
    }

    // ---------------------------------------------------------------- the Facebook graph

    private Answer graph(String method, String path, Map<String, String> p) throws JSONException {
        JSONObject me = graph.getJSONObject("me");
        JSONObject app = graph.getJSONObject("app");
        String appToken = app.getString("id") + "|" + app.getString("secret");
        if (path.endsWith("/oauth/access_token")) {
            if (!app.getString("id").equals(p.get("client_id")) || !app.getString("secret").equals(p.get("client_secret"))) {
                return graphError(400, "Error validating client secret.");
            }
            return ok(new JSONObject().put("access_token", appToken).put("token_type", "bearer"));
        }
        if (path.startsWith("/app/objects/")) {
            if (!appToken.equals(p.get("access_token"))) {
                return graphError(400, "An access token is required to request this resource.");
            }
            JSONArray objects = graph.getJSONObject("objects").optJSONArray(path.substring("/app/objects/".length()));
            return page(objects == null ? new JSONArray() : objects, p, false);
        }
        if (!me.getString("token").equals(p.get("access_token"))) {
            return graphError(400, "Invalid OAuth access token.");
        }
        if ("DELETE".equals(method)) {
            JSONArray requests = graph.getJSONArray("apprequests");
            for (int i = 0; i < requests.length(); i++) {
                if (requests.getJSONObject(i).getString("id").equals(path.substring(1))) {
                    requests.remove(i);
                    return ok(new JSONObject().put("success", true));
                }
            }
            return graphError(404, "Unsupported delete request: " + path);
        }
        if ("POST".equals(method)) {
            return post(path, p, me);
        }
        switch (path) {
            case "/me/friends": {
                Answer answer = page(users(graph.getJSONArray("friends")), p, false);
                answer.json.put("summary", new JSONObject().put("total_count", graph.getJSONArray("friends").length()));
                return answer;
            }
            case "/me/invitable_friends": {
                JSONArray excluded = new JSONArray(p.containsKey("excluded_ids") ? p.get("excluded_ids") : "[]");
                JSONArray invitable = new JSONArray();
                JSONArray ids = graph.getJSONArray("invitable_friends");
                for (int i = 0; i < ids.length(); i++) {
                    if (!excluded.toString().contains("\"" + ids.getString(i) + "\"")) {
                        invitable.put(ids.getString(i));
                    }
                }
                return page(users(invitable), p, true);
            }
            case "/me/apprequests": {
                JSONArray mine = new JSONArray();
                JSONArray requests = graph.getJSONArray("apprequests");
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    if (request.getString("to").equals(me.getString("id"))) {
                        mine.put(expand(request));
                    }
                }
                return page(mine, p, true);
            }
            default:
                return graphError(404, "Unknown path components: " + path);
        }
    }

    private Answer post(String path, Map<String, String> p, JSONObject me) throws JSONException {
        if ("/me/apprequests".equals(path)) {
            String requestId = String.valueOf(sequence.incrementAndGet());
            String to = p.get("to");
            JSONArray recipients = to.startsWith("[") ? new JSONArray(to) : new JSONArray().put(to);
            for (int i = 0; i < recipients.length(); i++) {
                // Every stored request gets the same fixed created_time, where the Graph API
                // records when the request was made.
                JSONObject request = new JSONObject().put("id", requestId + "_" + recipients.getString(i))
                        .put("from", me.getString("id")).put("to", recipients.getString(i))
                        .put("message", p.get("message")).put("created_time", "2026-12-17T00:00:00+0000")
                        .put("action_type", p.containsKey("action_type") ? p.get("action_type") : "invite");
                if (p.containsKey("object_id")) {
                    request.put("object", p.get("object_id"));
                }
                if (p.containsKey("data")) {
                    request.put("data", p.get("data"));
                }
                graph.getJSONArray("apprequests").put(request);
            }
            return ok(new JSONObject().put("request", requestId).put("to", recipients));
        }
        // A post of the user: feed, photos, videos, an Open Graph action, an app invite or app events.
        JSONObject stored = new JSONObject(p).put("id", me.getString("id") + "_" + sequence.incrementAndGet())
                .put("edge", path);
        stored.remove("access_token");
        graph.getJSONArray("posts").put(stored);
        return ok(new JSONObject().put("id", stored.getString("id")).put("success", true));
    }

    /** An app request with its sender, recipient, application and object spelled out. */
    private JSONObject expand(JSONObject request) throws JSONException {
        JSONObject expanded = new JSONObject(request.toString());
        expanded.put("from", user(request.getString("from")));
        expanded.put("to", user(request.getString("to")));
        JSONObject app = graph.getJSONObject("app");
        expanded.put("application", new JSONObject().put("id", app.getString("id")).put("name", app.getString("name"))
                .put("namespace", app.getString("namespace")).put("category", "Games"));
        if (request.has("object")) {
            for (Iterator<String> types = graph.getJSONObject("objects").keys(); types.hasNext(); ) {
                JSONArray objects = graph.getJSONObject("objects").getJSONArray(types.next());
                for (int i = 0; i < objects.length(); i++) {
                    if (objects.getJSONObject(i).getString("id").equals(request.getString("object"))) {
                        expanded.put("object", objects.getJSONObject(i));
                    }
                }
            }
        }
        return expanded;
    }

    private JSONArray users(JSONArray ids) throws JSONException {
        JSONArray users = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            users.put(user(ids.getString(i)));
        }
        return users;
    }

    private JSONObject user(String id) throws JSONException {
        JSONArray users = graph.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("id").equals(id)) {
                return new JSONObject().put("id", id).put("name", user.getString("name")).put("picture",
                        new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/" + id + ".png")));
            }
        }
        return new JSONObject().put("id", id);
    }

    /** One page of items, from the "after" cursor, with cursors and a next link while more remain. */
    private Answer page(JSONArray items, Map<String, String> p, boolean cursors) throws JSONException {
        // Cursors here are plain item indexes written as decimal text, so "after" is read with
        // Integer.parseInt; Facebook's Graph API hands out opaque encoded cursor strings instead,
        // not indexes.
        int from = p.containsKey("after") && p.get("after").length() > 0 ? Integer.parseInt(p.get("after")) : 0;
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : GRAPH_PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (int i = from; i < Math.min(items.length(), from + limit); i++) {
            data.put(items.get(i));
        }
        JSONObject paging = new JSONObject();
        if (cursors || from + limit < items.length()) {
            paging.put("cursors", new JSONObject().put("before", String.valueOf(from)).put("after", String.valueOf(from + limit)));
        }
        if (from + limit < items.length()) {
            // The next link holds only the query fragment "after=N", while the Graph API puts a
            // full request URL in paging.next; with 5 items, no limit and no cursor this gives
            // "after=2", and the page from 4 gives no next.
            paging.put("next", "after=" + (from + limit));
        }
        return ok(new JSONObject().put("data", data).put("paging", paging));
    }

    private static Answer graphError(int status, String message) throws JSONException {
        // The error object carries only message and type; Graph API errors also give a numeric
        // code and further fields, which are left out here.
        return new Answer(status, new JSONObject().put("error", new JSONObject().put("message", message)
                .put("type", "OAuthException")));
    }

    // ---------------------------------------------------------------- plumbing

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

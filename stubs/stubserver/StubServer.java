package stubserver;

import com.google.gson.Gson;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend server: a JDK HttpServer on 127.0.0.1 that keeps its state in
 * memory, starting from seed.json beside this file. Every answer is computed from the request and
 * that state. The envelope ("data" AES-encrypted, "key" RSA-encrypted with the app's public key)
 * cannot be read here: this server has no private key, so it only checks the envelope's form.
 *
 * Run: java stubserver.StubServer [port]   (0 or none: a free port)
 */
public class StubServer {
    /** One endpoint: the parsed request in, the JSON answer out. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** What a route sees of a request. */
    public static class Call {
        public final HttpExchange exchange;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    public final JsonObject seed;
    /** token -> user of the seed's "users" */
    public final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    /** stored uploads: name -> bytes, served under /upload/ */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** stored orders, oldest first (seed "orders", IC card recharge and new-card orders) */
    public final java.util.List<JsonObject> orders = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    /** The car-position socket (BusLineRoutes). */
    org.java_websocket.server.WebSocketServer carSocket;

    public StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement o : seed.getAsJsonArray("orders")) orders.add(o.getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        new AccountRoutes(this);
        new ICCardRoutes(this);
        new BusLineRoutes(this);
        new BusCodeRoutes(this);
        new AgedmanRoutes(this);
        new UserRoutes(this);
        new HomeRoutes(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on " + server.baseUrl());
        System.out.println("car-position socket on " + server.socketUrl());
    }

    /** The URL the app takes as its SERVICEURL, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The URL the app takes as its socketUrl (the car-position socket). */
    public String socketUrl() {
        return "ws://127.0.0.1:" + carSocket.getPort() + "/webSocketServer.do";
    }

    public void stop() {
        http.stop(0);
        try {
            carSocket.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** path without leading slash, e.g. "app/login/login.do" */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    // ---- answers the screens expect ----

    public static JsonObject ok(Object obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("msg", "成功");
        if (obj != null) answer.add("obj", new Gson().toJsonTree(obj));
        return answer;
    }

    public static JsonObject fail(String errorCode, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("msg", msg);
        return answer;
    }

    public static JsonObject expired() {
        return fail("201", "登录状态过期，请重新登录");
    }

    /** The user whose token the request's "code" carries, or null. */
    public JsonObject user(Call call) {
        String code = call.param("code");
        return code == null ? null : tokens.get(code);
    }

    public JsonObject userById(int id) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        }
        return null;
    }

    public String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    /** The page (1-based) of the array, pageSize rows a page. */
    public static JsonArray page(JsonArray all, int pageNo, int pageSize) {
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (pageNo - 1) * pageSize); i < all.size() && rows.size() < pageSize; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    /** Stores an upload and answers the path it is served under. */
    public String store(String name, byte[] bytes) {
        String stored = UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "_" + name;
        uploads.put(stored, bytes);
        return "upload/" + stored;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // a request for "//app/..." parses as authority "app" and path "/...": join them again
            java.net.URI uri = exchange.getRequestURI();
            String path = ((uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getPath()).replaceAll("/+", "/");
            int semicolon = path.indexOf(';');
            if (semicolon >= 0) path = path.substring(0, semicolon);
            path = path.startsWith("/") ? path.substring(1) : path;
            if (path.startsWith("upload/") && uploads.containsKey(path.substring(7))) {
                send(exchange, 200, "application/octet-stream", uploads.get(path.substring(7)));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(exchange);
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                // Everything after "boundary=" is taken as the boundary. A quoted boundary, which
                // the multipart standard allows, would keep its quotes in the delimiter, as would
                // any parameter after it, and then no part would be found.
                Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), call);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            Object answer = route.handle(call);
            if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else {
                send(exchange, 200, "application/json;charset=UTF-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

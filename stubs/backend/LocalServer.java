// Stand-in for the backend that can't be had: a small local HTTP server (JDK HttpServer on 127.0.0.1, any
// free port) answering the app's legacy and v3 endpoints from the in-memory Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {

    /** One request: verb, path, query and form params, {x} path values, body, bearer token. */
    public static class Req {
        public String verb;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> vars = new HashMap<>();
        public String body = "";
        public String bearer;
        /** The body's bytes as sent (multipart uploads), and the Host header (for URLs the server hands out). */
        public byte[] raw = new byte[0];
        public String host;
        /** Every value of each param, for keys sent more than once (CuisineIds=1&CuisineIds=2). */
        public final Map<String, List<String>> lists = new HashMap<>();

        public List<String> params(String key) {
            return lists.getOrDefault(key, new ArrayList<>());
        }

        public String param(String key) {
            return params.get(key);
        }

        public String param(String key, String fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : v;
        }
    }

    /** One answer: status, headers, body (JSON text or empty). */
    public static class Reply {
        public final int status;
        public final String body;
        /** Binary body (images), sent instead of body when set. */
        public byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Reply handle(Req req, Store store);
    }

    private static class Route {
        final String verb;
        final String[] parts;
        final Handler handler;

        Route(String verb, String pattern, Handler handler) {
            this.verb = verb;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Req r) {
            String[] segs = r.path.split("/");
            if (!verb.equals(r.verb) || segs.length != parts.length) return false;
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) vars.put(parts[i].substring(1, parts[i].length() - 1), URLDecoder.decode(segs[i], StandardCharsets.UTF_8));
                else if (!parts[i].equals(segs[i])) return false;
            }
            r.vars.putAll(vars);
            return true;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> legacy = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();

    private LocalServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        AuthHandlers.register(this);
        AppHandlers.register(this);
        ExploreHandlers.register(this);
        HomeHandlers.register(this);
        AccountHandlers.register(this);
        SearchHandlers.register(this);
        RestaurantHandlers.register(this);
        PhotoHandlers.register(this);
        PeopleHandlers.register(this);
        CollectionHandlers.register(this);
        UploadHandlers.register(this);
        SettingHandlers.register(this);
        PushHandlers.register(this);
    }

    /** Starts a server on a free port with a freshly seeded store. */
    public static LocalServer start() {
        try {
            LocalServer s = new LocalServer(new Store());
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A legacy call, dispatched on its "method" param. */
    void legacy(String method, Handler h) {
        legacy.put(method, h);
    }

    /** A path call: verb + pattern with {x} segments. */
    void route(String verb, String pattern, Handler h) {
        routes.add(new Route(verb, pattern, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = read(ex);
            reply = dispatch(req);
        } catch (Exception e) {
            reply = Json.error(500, String.valueOf(e));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply dispatch(Req req) {
        Handler h = req.param("method") == null ? null : legacy.get(req.param("method"));
        if (h == null) {
            for (Route r : routes) {
                if (r.matches(req)) {
                    h = r.handler;
                    break;
                }
            }
        }
        if (h == null) return Json.error(404, "no route for " + req.verb + " " + req.path + " method=" + req.param("method"));
        synchronized (store) {
            return h.handle(req, store);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.verb = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        parseForm(ex.getRequestURI().getRawQuery(), r);
        r.raw = ex.getRequestBody().readAllBytes();
        r.body = new String(r.raw, StandardCharsets.UTF_8);
        r.host = ex.getRequestHeaders().getFirst("Host");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(r.body, r);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.bearer = auth.substring(7).trim();
        return r;
    }

    private static void parseForm(String raw, Req r) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            r.params.put(k, v);
            r.lists.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }
}

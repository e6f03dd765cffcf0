// Stand-in for the app's backend (the server behind AppBuildConfig.BASE_URL): HTTP on 127.0.0.1, the {code,msg,data} envelope, token check, uploads.
package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final int OK = 10000, REFUSED = 40001, NO_DATA = 40002, TOKEN = 30005;
    static final ObjectMapper JSON = new ObjectMapper();

    interface Handler { Object handle(Call c) throws Refusal; }

    static final class Refusal extends Exception {
        final int code;
        Refusal(int code, String msg) { super(msg); this.code = code; }
    }
    static Refusal refuse(String msg) { return new Refusal(REFUSED, msg); }
    static Refusal noData(String msg) { return new Refusal(NO_DATA, msg); }

    static final class Part { String name, fileName, type; byte[] data; }

    /** One request: query, JSON body or multipart parts, and the user its token names. */
    static final class Call {
        final Map<String, String> query = new HashMap<>();
        Map<String, Object> body = new HashMap<>();
        byte[] raw; String contentType; Store.Account user; String base;

        String q(String k) { return query.get(k); }
        Integer qInt(String k) {
            String v = query.get(k);
            try { return v == null || v.trim().isEmpty() ? null : Integer.valueOf(v.trim()); } catch (NumberFormatException e) { return null; }
        }
        int qInt(String k, int def) { Integer v = qInt(k); return v == null ? def : v; }
        String b(String k) { Object v = body.get(k); return v == null ? null : String.valueOf(v); }
        Integer bInt(String k) {
            String v = b(k);
            try { return v == null || v.trim().isEmpty() ? null : Integer.valueOf(v.trim()); } catch (NumberFormatException e) { return null; }
        }
        Store.Account me() { return user; }

        List<Part> parts() {
            List<Part> parts = new ArrayList<>();
            int bi = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (bi < 0) return parts;
            String boundary = contentType.substring(bi + 9).split(";")[0].replace("\"", "").trim();
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(raw, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
                start += 2;
                int next = indexOf(raw, delim, start), headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0) break;
                Part p = new Part();
                for (String line : new String(raw, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) { p.name = attr(line, "name"); p.fileName = attr(line, "filename"); }
                    if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                }
                p.data = Arrays.copyOfRange(raw, headEnd + 4, next - 2);
                parts.add(p);
                pos = next;
            }
            return parts;
        }
        private static String attr(String line, String key) {
            int i = line.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 4;
            return line.substring(s, line.indexOf('"', s));
        }
        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = from; i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    private static final class Route {
        final boolean auth; final Handler h;
        Route(boolean auth, Handler h) { this.auth = auth; this.h = h; }
    }

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    }

    /** Routes that need the user named by the token. */
    void user(String path, Handler h) { routes.put(path, new Route(true, h)); }
    /** Routes callable before login; a token, when sent, still names the user. */
    void open(String path, Handler h) { routes.put(path, new Route(false, h)); }

    public static BackendServer start(int port) throws IOException {
        Map<String, Object> seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("/seed.json is not on the class path");
            seed = Store.map(JSON.readValue(in, Map.class));
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        BackendServer s = new BackendServer(http, new Store(seed));
        AccountEndpoints.register(s);
        SchoolEndpoints.register(s);
        ClubEndpoints.register(s);
        http.createContext("/", s::serve);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        String p = System.getProperty("backend.port");
        if (p == null || p.isEmpty()) p = System.getenv("BACKEND_PORT");
        BackendServer s = start(p == null || p.isEmpty() ? 8090 : Integer.parseInt(p.trim()));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("backend listening on http://127.0.0.1:" + s.port() + "/");
        new CountDownLatch(1).await();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            Call c = new Call();
            c.base = "http://127.0.0.1:" + port() + "/";
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    c.query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            c.raw = readAll(ex.getRequestBody());
            c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> env;
            Route r = routes.get(path);
            if (r == null) {
                env = envelope(REFUSED, "接口不存在: " + path, null);
            } else {
                env = call(r, c, ex);
            }
            byte[] out = JSON.writeValueAsBytes(env);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(Route r, Call c, HttpExchange ex) {
        synchronized (store) {
            try {
                if (c.raw.length > 0 && c.contentType != null && c.contentType.contains("json")) {
                    Object body = JSON.readValue(c.raw, Object.class);
                    if (!(body instanceof Map)) throw refuse("请求体格式错误");
                    c.body = Store.map(body);
                }
                String token = ex.getRequestHeaders().getFirst("token");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (token == null && auth != null && auth.startsWith("Bearer ")) token = auth.substring(7);
                c.user = store.byToken(token);
                if (r.auth && c.user == null) return envelope(TOKEN, "token失效，请重新登录", null);
                return envelope(OK, "success", r.h.handle(c));
            } catch (Refusal f) {
                return envelope(f.code, f.getMessage(), null);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                return envelope(REFUSED, "请求处理失败: " + e.getMessage(), null);
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (store) {
            data = store.files.get(decode(name));
            type = store.fileTypes.get(decode(name));
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg == null ? "" : msg);
        m.put("data", data);
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

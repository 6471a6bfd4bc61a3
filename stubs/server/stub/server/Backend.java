/*
 * Stand-in for the app's backend (the *.example API hosts and the image host), for tests and the start command.
 * A small HTTP server on 127.0.0.1 that routes on the request path alone, keeps all state in memory (Store, seeded
 * from seed.json beside it) and computes every answer from that state and the request. Errors come back as the app
 * reads them: a 4xx with {"error", "error_code", "display_message"}.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class Backend {
    static final Logger LOG = Logger.getLogger("stub.server");

    /** One endpoint: computes the answer for a request, or throws Fail. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A refused request: the status, error code and message the app shows. */
    public static class Fail extends RuntimeException {
        final int status;
        final String code;

        public Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Raw bytes with a content type (served images). */
    public static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public Backend() {
        store = Store.seeded();
        route("/common/time.json", req -> {
            JSONObject o = new JSONObject();
            o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return o;
        });
        // Each area registers its endpoints here.
        Images.register(this);
        Account.register(this);
        Home.register(this);
        Pictures.register(this);
        Uploads.register(this);
        Stars.register(this);
        Topics.register(this);
        Search.register(this);
        Messages.register(this);
    }

    /** A new account, signed in: the answer a login gives (tests start from it). */
    public JSONObject signUp(String phone, String password, String nickName) {
        synchronized (store) {
            return Users.loginAnswer(store, Users.create(store, phone, password, nickName));
        }
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        // Keep idle connections open for the run: the app's HTTP client reuses them, and a request that finds one
        // closed by the server is retried only after a pause (read once, before the first server starts).
        System.setProperty("sun.net.httpserver.idleInterval", "3600");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Handler h = routes.get(path);
            if (h == null && path.startsWith(Images.PREFIX)) h = routes.get(Images.PREFIX);
            if (h == null) throw new Fail(404, "404", "no such path: " + path);
            Req req = new Req(this, ex, path, readAll(ex.getRequestBody()));
            Object out;
            synchronized (store) {
                out = h.handle(req);
            }
            if (out instanceof Raw) {
                type = ((Raw) out).type;
                body = ((Raw) out).body;
            } else {
                body = (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = error(f.code, f.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.warning(path + ": " + e);
            status = 500;
            body = error("500", String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        LOG.fine(ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static String error(String code, String message) {
        JSONObject o = new JSONObject();
        o.put("error", message);
        o.put("error_code", code);
        o.put("display_message", message);
        return o.toJSONString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The answer most mutations give: every caller's success check (success, rs 200, "200") passes. */
    public static JSONObject success() {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("rs", 200);
        o.put("message", "ok");
        return o;
    }

    /** The page of a list (new first already) that the request asks for: offset/offSet + size, or maxId + size. */
    public static <T extends Map<String, Object>> List<T> page(List<T> all, Req req) {
        int size = req.intParam("size", 20);
        long maxId = req.longParam("maxId", 0);
        int from = req.intParam("offset", req.intParam("offSet", 0));
        if (maxId > 0) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) {
                if (((Number) all.get(i).get("id")).longValue() < maxId) {
                    from = i;
                    break;
                }
            }
        }
        from = Math.min(from, all.size());
        return all.subList(from, Math.min(all.size(), from + size));
    }
}

/*
 * Part of the backend stand-in (see Backend): one request's parameters (query string, form body or multipart
 * body; repeated keys kept in order), its uploaded files, and the signed-in user named by its token.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    /** The base URL the app reached us at, for the links we answer. */
    public final String base;
    final Backend backend;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final String token;

    Req(Backend backend, HttpExchange ex, String path, byte[] body) {
        this.backend = backend;
        this.method = ex.getRequestMethod();
        this.path = path;
        this.base = "http://" + ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : param("access_token");
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = between(head, "name=\"", "\"");
            if (head.contains("filename=")) {
                files.put(name, data);
            } else {
                params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String between(String s, String from, String to) {
        int i = s.indexOf(from) + from.length();
        return s.substring(i, s.indexOf(to, i));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public String param(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** A parameter the request must carry. */
    public String need(String key) {
        String v = param(key);
        if (v == null || v.isEmpty()) throw new Backend.Fail(400, "400", "缺少参数 " + key);
        return v;
    }

    public List<String> params(String key) {
        return params.getOrDefault(key, Collections.emptyList());
    }

    public int intParam(String key, int def) {
        String v = param(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    public long longParam(String key, long def) {
        String v = param(key);
        return v == null || v.isEmpty() ? def : Long.parseLong(v);
    }

    public boolean boolParam(String key) {
        return Boolean.parseBoolean(param(key)) || "1".equals(param(key));
    }

    public byte[] file(String key) {
        return files.get(key);
    }

    /** The signed-in user, or null. */
    public JSONObject user() {
        return token == null ? null : backend.store.userByToken(token);
    }

    /** The signed-in user; a request without a valid token is refused. */
    public JSONObject me() {
        JSONObject u = user();
        if (u == null) throw new Backend.Fail(401, "401", "请先登录");
        return u;
    }

    public long myId() {
        JSONObject u = user();
        return u == null ? 0 : u.getLongValue("uid");
    }
}

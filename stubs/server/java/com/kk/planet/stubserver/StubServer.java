/*
 * Stand-in for the app's REST server (RetrofitClient.BASE_URL, the say-hi recommendation URL and the
 * S3 endpoint), for local runs and tests: com.sun.net.httpserver with in-memory state (State).
 * Every kk/* answer is JSON {code, message:{text, serverTime}, data...}, AES/CBC encrypted and
 * URL-safe Base64 encoded as the app's DecryptInterceptor/AesCrypto read it; request parameters
 * come from the AES-encrypted query parameter kkplanetchat, the plain query and the form body;
 * the header authKey names the session.
 */
package com.kk.planet.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    /** The key string of the app's AesCrypto. */
    static final String KEY = "REPLACE_WITH_KEY";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One request: its parameters, headers and body, and the signed-in user when the route needs one. */
    static final class Call {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>();
        final String base;
        State.User user;
        boolean signed;

        Call(HttpExchange ex, byte[] body) throws Exception {
            this.ex = ex;
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String sig = null;
            for (Map.Entry<String, String> e : form(ex.getRequestURI().getRawQuery()).entrySet()) {
                if (e.getKey().equals("kkplanetchat")) sig = e.getValue(); else p.put(e.getKey(), e.getValue());
            }
            if (sig != null) {
                signed = true;
                // "k=v&k=v..." in plain text; for a repeated key the first value counts.
                for (String kv : decrypt(sig).split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) p.putIfAbsent(kv.substring(0, i), kv.substring(i + 1));
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
        }

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        long num(String key) {
            try {
                return Long.parseLong(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private record Route(boolean auth, Handler h) {
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final State state = new State();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        UserRoutes.register(this);
        ChatRoutes.register(this);
        HostRoutes.register(this);
        PayRoutes.register(this);
        ConfigRoutes.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server on port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The in-memory state, for tests to look at. */
    public State state() {
        return state;
    }

    /** Registers a route; auth routes answer the kicked-out/expired codes unless authKey names a live session. */
    void on(String method, String path, boolean auth, Handler h) {
        routes.put(method + " /" + path, new Route(auth, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/s3/") || path.startsWith("/media/") || path.startsWith("/pay/")) {
                ConfigRoutes.file(this, ex, path, body);
                return;
            }
            Route r = routes.get(ex.getRequestMethod() + " " + path);
            if (r == null) {
                send(ex, 404, "text/plain", "no route " + path);
                return;
            }
            Call c = new Call(ex, body);
            Object answer;
            synchronized (state) {
                c.user = state.session(c.header("authKey"));
                answer = r.auth && c.user == null ? state.sessionError(c.header("authKey")) : r.h.handle(c);
            }
            String json = GSON.toJson(answer);
            // The recommendation list goes encrypted only to a client that signs its requests.
            boolean plain = path.startsWith("/api/") && !c.signed;
            send(ex, 200, "application/json; charset=utf-8", plain ? json : encrypt(json));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] b ? b : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- answers ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> answer(int code, String text) {
        return obj("code", code, "message", obj("text", text, "serverTime", String.valueOf(System.currentTimeMillis())));
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = answer(0, "ok");
        m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(int code, String text) {
        return answer(code, text);
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- the transport cipher: AES/CBC/PKCS5Padding, zero IV, URL-safe Base64 ----

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    public static String encrypt(String plain) throws Exception {
        return Base64.getUrlEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}

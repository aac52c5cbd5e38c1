/*
 * Runs one handler on the root context that first records each request's path and decoded
 * parameters and then answers it from the function registered for that exact path. A path with no
 * function gets 404 with no body. start() must come first, because url() and the answers rely on
 * the bound server. The maps are concurrent because the handler runs on the server's threads while
 * tests read them and waitFor polls.
 */
package com.ralderel.appstore;

import com.ralderel.hjc.network.ApiClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

/**
 * The tests' HTTP server on 127.0.0.1: each path answers through the function a test sets, with
 * the request's form (or query) parameters; every request is recorded. start() points
 * ApiClient.baseUrl at it.
 */
public final class TestServer {
    /**
     * Every path in arrival order, repeats kept, so tests can count calls while the server keeps
     * adding.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Keeps only the newest request's parameters per path; an earlier call to the same path is
     * overwritten.
     */
    public final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, Function<Map<String, String>, String>> answers = new ConcurrentHashMap<>();
    private HttpServer server;

    public TestServer start() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The raw query is still percent-encoded; parse decodes it.
            String form = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                // A POST's body replaces the query, so any query parameters on a POST are dropped.
                form = read(exchange.getRequestBody());
            }
            Map<String, String> params = parse(form);
            // Recorded before answering, so a test waiting on paths or params sees a request even
            // when no answer is set for it.
            paths.add(path);
            lastParams.put(path, params);
            Function<Map<String, String>, String> answer = answers.get(path);
            // The function runs on the server thread at request time, so it reads whatever the
            // test has set by then.
            byte[] body = (answer == null ? "" : answer.apply(params)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // In HttpServer, -1 means no body, while 0 would mean a chunked body of any length. So
            // an unanswered path gets 404 with no body, and an answer of "" gets 200 with no body.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // baseUrl is static, so every ApiClient call in the test process goes to this server from
        // now on.
        ApiClient.baseUrl = url() + "/api/";
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers the API method (such as "b/login") with the function's body. */
    TestServer on(String method, Function<Map<String, String>, String> answer) {
        // For example, on("b/login", f) answers /api/b/login.
        return onPath("/api/" + method, answer);
    }

    public TestServer onPath(String path, Function<Map<String, String>, String> answer) {
        answers.put(path, answer);
        return this;
    }

    static String ok(Object data) {
        // String data is quoted, so it arrives as a JSON string: ok("{a:1}") gives
        // {"return_code":0,"data":"{a:1}"}. Other objects are inserted through toString, which for
        // a JSONObject is its JSON text.
        return "{\"return_code\":0,\"data\":" + (data instanceof String ? JSONObject.quote((String) data) : data) + "}";
    }

    static String fail(int code, String message) {
        return "{\"return_code\":" + code + ",\"return_msg\":" + JSONObject.quote(message) + "}";
    }

    Map<String, String> params(String method) {
        // Null until the method has been called, which is why tests can wait for it to become
        // non-null.
        return lastParams.get("/api/" + method);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is tested first, so one that already holds returns without idling. The
        // ten-second limit is checked only after a failed poll.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs callbacks that network threads have posted to the main looper since the last
            // pass.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        // A GET without a query, or an empty body, gives an empty map.
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                // Decoding turns '+' into a space. For a repeated key the last value wins:
                // "a=1&a=2" keeps a=2.
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}

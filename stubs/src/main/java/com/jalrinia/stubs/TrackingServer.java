// Stand-in for the tracking server and its AI service (the real ones cannot be had here): a small
// HTTP server with just the endpoints the library calls. It keeps what it receives in memory and
// answers from it, or from what it was handed (in-app messages, files). Tests start it on
// 127.0.0.1; `main` starts it on a given port and prints each request.
package com.jalrinia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrackingServer {

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private boolean print;
    private int errorStatus;

    /** Device cookies handed out or sent in by /sdk.js, in order. */
    private final List<String> devices = new ArrayList<>();
    /** Per device cookie: the "data" parameters of each /collect, with its "tid". */
    private final Map<String, List<Map<String, String>>> collected = new HashMap<>();
    /** Per device cookie: the registered push token payload. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Per device cookie: the events sent to check-event. */
    private final Map<String, List<String>> checkedEvents = new HashMap<>();
    /** Per sha: the in-app message JSON handed by the operator. */
    private final Map<String, String> messages = new HashMap<>();
    /** Per path: files to serve, such as images. */
    private final Map<String, byte[]> files = new HashMap<>();

    public TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TrackingServer server = new TrackingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.print = true;
        server.start();
        System.out.println("Tracking server on " + server.url());
    }

    public void start() {
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every later request is answered with this HTTP status (0: answer normally). */
    public synchronized void failWith(int status) {
        errorStatus = status;
    }

    public synchronized void putMessage(String sha, String messageJson) {
        messages.put(sha, messageJson);
    }

    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    public synchronized List<String> devices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<Map<String, String>> collected(String deviceCookie) {
        return new ArrayList<>(list(collected, deviceCookie));
    }

    public synchronized String token(String deviceCookie) {
        JsonObject token = tokens.get(deviceCookie);
        return token == null ? null : token.get("token").getAsString();
    }

    public synchronized List<String> checkedEvents(String deviceCookie) {
        return new ArrayList<>(list(checkedEvents, deviceCookie));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        synchronized (this) {
            if (print) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            }
            if (errorStatus != 0) {
                status = errorStatus;
                answer = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (files.containsKey(path)) {
                answer = files.get(path);
            } else {
                String json = answer(path, query, body);
                if (json == null) {
                    status = 404;
                    json = "{}";
                }
                answer = json.getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** The JSON answer of an endpoint, or null where there is nothing to answer. */
    private String answer(String path, Map<String, String> query, String body) {
        if (path.equals("/sdk.js")) {
            String deviceCookie = query.containsKey("dc") ? query.get("dc") : UUID.randomUUID().toString();
            if (!devices.contains(deviceCookie)) {
                devices.add(deviceCookie);
            }
            JsonObject session = new JsonObject();
            session.addProperty("device_cookie", deviceCookie);
            session.addProperty("session_cookie", UUID.randomUUID().toString());
            session.addProperty("notifications", true);
            return session.toString();
        }
        if (path.equals("/collect")) {
            JsonObject payload = GSON.fromJson(body, JsonObject.class);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("tid", query.get("tid"));
            JsonObject fields = GSON.fromJson(payload.get("data").getAsString(), JsonObject.class);
            for (String key : fields.keySet()) {
                data.put(key, fields.get(key).getAsString());
            }
            list(collected, payload.get("dc").getAsString()).add(data);
            return "{}";
        }
        // AI service: /{wid}/{dc}/...
        String[] parts = path.split("/", 4);
        if (parts.length < 4) {
            return null;
        }
        String deviceCookie = parts[2];
        switch (parts[3]) {
            case "register":
                tokens.put(deviceCookie, GSON.fromJson(body, JsonObject.class));
                return "{}";
            case "unsubscribe":
                tokens.remove(deviceCookie);
                return "{}";
            case "mobile/iam/check-event":
                JsonObject check = GSON.fromJson(body, JsonObject.class);
                check.getAsJsonArray("events").forEach(e -> list(checkedEvents, deviceCookie).add(e.getAsString()));
                return "{}";
            case "mobile/iam/get-message":
                String message = messages.get(body);
                if (message == null) {
                    return null;
                }
                JsonObject response = new JsonObject();
                response.addProperty("message", message);
                return response.toString();
            default:
                return null;
        }
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        return map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

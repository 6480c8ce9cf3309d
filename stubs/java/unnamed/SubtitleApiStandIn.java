/*
 * Each request reaches handle on the server's thread, which routes it by method and path; preview
 * parses the multipart body, checks it, keeps the answer under the next p-number id and replies
 * through answer, which sends no body when the JSON is null.
 */
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the subtitle API server: a small HTTP server on 127.0.0.1. POST /api/preview takes
 * the app's multipart upload (fields name, source, target and a file) and answers what it
 * received: an id, the name, the file's name, byte count and SHA-256, and the two languages. It
 * keeps each answer, and GET /api/previews/{id} returns it. A bad upload gets 400 with a
 * {"detail": ...} body; unknown paths and ids get 404.
 */
public final class SubtitleApiStandIn {
    private final HttpServer server;
    private final Map<String, JSONObject> previews = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private SubtitleApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts a server on a free loopback port and points the app's "api.base" setting at it.
     */
    public static SubtitleApiStandIn start() throws IOException {
        SubtitleApiStandIn api = new SubtitleApiStandIn();
        System.setProperty("api.base", api.base());
        return api;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("POST") && path.equals("/api/preview")) {
                preview(exchange);
            } else if (method.equals("GET") && path.startsWith("/api/previews/") && previews.containsKey(path.substring(14))) {
                answer(exchange, 200, previews.get(path.substring(14)));
            } else {
                answer(exchange, 404, new JSONObject().put("detail", "Not found"));
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            answer(exchange, 500, null);
        } finally {
            exchange.close();
        }
    }

    private void preview(HttpExchange exchange) throws IOException, JSONException, NoSuchAlgorithmException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            answer(exchange, 400, new JSONObject().put("detail", "Expected multipart/form-data"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        CursorCloser.copyStream(exchange.getRequestBody(), body);
        // ISO-8859-1 keeps one char per byte, so the file's bytes survive the split.
        String text = body.toString(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (!name.find() || !part.endsWith("\r\n")) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            Matcher file2 = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (file2.find()) {
                fileName = new String(file2.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String detail = null;
        if (file == null) {
            detail = "No file was uploaded";
        } else if (file.length == 0) {
            detail = "The uploaded file is empty";
        } else if (!fields.containsKey("name") || !fields.containsKey("source") || !fields.containsKey("target")) {
            detail = "name, source and target are required";
        } else if (fields.get("source").equals(fields.get("target"))) {
            detail = "Source and target languages are the same";
        }
        if (detail != null) {
            answer(exchange, 400, new JSONObject().put("detail", detail));
            return;
        }
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(file)) {
            digest.append(String.format("%02x", b));
        }
        String id = "p" + nextId.getAndIncrement();
        JSONObject preview = new JSONObject()
                .put("id", id)
                .put("name", fields.get("name"))
                .put("fileName", fileName)
                .put("bytes", file.length)
                .put("sha256", digest.toString())
                .put("source", fields.get("source"))
                .put("target", fields.get("target"))
                .put("authorized", exchange.getRequestHeaders().containsKey("Authorization"));
        previews.put(id, preview);
        answer(exchange, 200, preview);
    }

    private static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = (body == null ? "" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers
 * the JSON endpoints the app calls (POST, JSON body, envelope {errno, errmsg, data}) and the web
 * pages it opens, from the seed data file beside it (seed.json) plus what the app writes while it
 * runs (see Store). The user is identified by the AT cookie the app sets after login.
 * Run alone: java -cp target/classes:... server.BackendServer [port]
 */
public class BackendServer {

    /** One endpoint: computes `data` from the call, or throws ApiError. */
    public interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    /** An answer with a non-zero errno. */
    public static class ApiError extends Exception {
        public final int errno;

        public ApiError(int errno, String errmsg) {
            super(errmsg);
            this.errno = errno;
        }
    }

    /** One request: its path, JSON body (never null), query and the logged-in user (or null). */
    public static class Call {
        public final String path;
        public final JsonObject body;
        public final Map<String, String> query;
        public final Store.User user;
        public final Store store;

        Call(String path, JsonObject body, Map<String, String> query, Store.User user, Store store) {
            this.path = path;
            this.body = body;
            this.query = query;
            this.user = user;
            this.store = store;
        }

        /** The logged-in user; errno 201 (the app opens login) without a valid session. */
        public Store.User needUser() throws ApiError {
            if (user == null) {
                throw new ApiError(201, "请先登录");
            }
            return user;
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        public String str(String key, String def) {
            String s = str(key);
            return s == null ? def : s;
        }

        public int num(String key, int def) {
            String s = str(key);
            if (s == null || s.isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final HttpServer http;
    public final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0: any free port). */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, Store.load());
        Api.register(server);
        ApiMall.register(server);
        ApiOrder.register(server);
        ApiForum.register(server);
        ApiUser.register(server);
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] raw = readAll(ex.getRequestBody());
            Store.User user = store.userByToken(cookie(ex, "AT"));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? getBaseUrl() : "http://" + host;
            if (serveUpload(ex, path, raw, base)) {
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null && path.startsWith("/m/")) {
                send(ex, 200, "text/html; charset=utf-8", Pages.page(path, query, store, user));
                return;
            }
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no such endpoint: " + path);
                return;
            }
            JsonObject body = new JsonObject();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                body = new JsonParser().parse(text).getAsJsonObject();
            }
            JsonObject envelope = new JsonObject();
            try {
                JsonElement data;
                synchronized (store) {
                    data = handler.handle(new Call(path, body, query, user, store));
                }
                envelope.addProperty("errno", 0);
                envelope.addProperty("errmsg", "");
                envelope.add("data", data == null ? new JsonObject() : absolute(data, base));
            } catch (ApiError e) {
                envelope.addProperty("errno", e.errno);
                envelope.addProperty("errmsg", e.getMessage());
                // no data: the app's screens test `data != null` before reading an answer
            }
            send(ex, 200, "application/json; charset=utf-8", envelope.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /**
     * The upload service (see Uploads) and the files it holds: GET /upload/{fkey} serves a stored
     * file, GET /pic/{name} a plain one-colour placeholder picture for the seed's pictures, GET
     * /sync/resource.zip the sync settings package (the seed's syncSettings).
     */
    private boolean serveUpload(HttpExchange ex, String path, byte[] raw, String base) throws IOException {
        String method = ex.getRequestMethod();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^UpToken\\s+", "");
        String answer = null;
        if (method.equals("POST") && (path.equals("/") || path.equals("/upload")) && type != null
                && type.startsWith("multipart/form-data")) {
            answer = Uploads.form(store, type, raw);
        } else if (method.equals("POST") && (path.startsWith("/mkblk/") || path.startsWith("/bput/"))) {
            answer = Uploads.chunk(store, path, raw, base);
        } else if (method.equals("POST") && path.startsWith("/mkfile/")) {
            answer = Uploads.makeFile(store, token, raw);
        } else if (method.equals("GET") && path.startsWith("/upload/")) {
            String fkey = path.substring("/upload/".length());
            byte[] bytes;
            synchronized (store) {
                bytes = store.files.get(fkey);
                type = store.fileTypes.get(fkey);
            }
            if (bytes == null) {
                send(ex, 404, "text/plain; charset=utf-8", "no such file: " + fkey);
            } else {
                sendBytes(ex, type, bytes);
            }
            return true;
        } else if (method.equals("GET") && path.equals("/sync/resource.zip")) {
            sendBytes(ex, "application/zip", syncZip(absolute(store.config("syncSettings"), base)));
            return true;
        } else if (method.equals("GET") && path.startsWith("/pic/")) {
            sendBytes(ex, "image/png", placeholder(path));
            return true;
        } else {
            return false;
        }
        ex.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, 200, "application/json; charset=utf-8", answer);
        return true;
    }

    /** The sync resource package the app unzips into its sync folder: the settings as syncsetting.json. */
    private static byte[] syncZip(JsonElement settings) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("syncsetting.json"));
            zip.write(settings.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A 240x240 picture of one colour, the colour taken from the name. */
    private static byte[] placeholder(String name) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(240, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        int hash = name.hashCode();
        g.setColor(new java.awt.Color(120 + (hash & 0x7f), 120 + ((hash >> 8) & 0x7f), 120 + ((hash >> 16) & 0x7f)));
        g.fillRect(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A copy of the data with every server path ("/pic/..", "/upload/..", "/m/..") made a full URL of this host. */
    static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
                o.add(kv.getKey(), absolute(kv.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            com.google.gson.JsonArray a = new com.google.gson.JsonArray();
            for (JsonElement v : e.getAsJsonArray()) {
                a.add(absolute(v, base));
            }
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/") && !s.startsWith("//") && s.length() > 1) {
                return new com.google.gson.JsonPrimitive(base + s);
            }
            // a router link whose url parameter is a page of this host
            if (s.startsWith("openvc://") && s.contains("url=%2F")) {
                return new com.google.gson.JsonPrimitive(s.replace("url=%2F", "url=" + java.net.URLEncoder.encode(base, StandardCharsets.UTF_8) + "%2F"));
            }
        }
        return e;
    }

    private static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the app's own server (ServerApi, base http://www.app-server.example), which can't be
// had: a local HTTP server on 127.0.0.1 that answers from the data files in stubs/server-data/.
package com.telvolio.webapp.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app server, answering from its data folder (read on every request, so edits apply at once):
 * <ul>
 * <li>{@code GET /adve}: the current ad of {@code ad.json} as {@code {"datas":{"is_video":0,
 * "ad_delay_time":3000,"ad_url":"…","ad_file":"http://host/files/ad.png"}}}; {@code {"datas":null}}
 * when there is no ad.</li>
 * <li>{@code GET /files/<name>}: the bytes of a file of the data folder (ad media, update APK).</li>
 * <li>{@code GET /filter?vno=N}: from {@code filter.json}, where each version is a complete IP list,
 * {@code {"vno":"<newest>","list":[…]}} with the newest list when it is newer than N, else with an
 * empty list.</li>
 * <li>{@code GET /update?versionCode=N}: {@code update.json} (versionCode, versionName, url,
 * content) plus {@code "hasUpdate"}: whether its versionCode is higher than N, the caller's own
 * version.</li>
 * </ul>
 * File names in {@code ad_file} and {@code url} become {@code /files/} URLs on the host the request
 * was sent to; full http(s) URLs are passed on as they are.
 */
public final class LocalAppServer {

    private static HttpServer server;
    private static File dataDir;
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    private LocalAppServer() {
    }

    /**
     * Serves {@code dataDir} on 127.0.0.1:{@code port} (0 = a free port), stopping a server started
     * before. Returns the bound port.
     */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        LocalAppServer.dataDir = dataDir.getCanonicalFile();
        requests.clear();
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LocalAppServer.handle(exchange);
            }
        });
        httpServer.start();
        server = httpServer;
        return httpServer.getAddress().getPort();
    }

    /**
     * Stops the server, if one runs.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The requests received since the start, as "METHOD /path?query".
     */
    public static List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Args: [port (0 or absent = free port)] [data dir (default stubs/server-data)].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        int bound = start(port, dir);
        System.out.println("LocalAppServer: http://127.0.0.1:" + bound + "/ serving " + dir.getCanonicalPath());
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405, "only GET");
            } else if ("/adve".equals(path)) {
                sendJson(exchange, 200, adve(exchange));
            } else if ("/filter".equals(path)) {
                filter(exchange, query);
            } else if ("/update".equals(path)) {
                update(exchange, query);
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
            } else {
                sendError(exchange, 404, "unknown path " + path);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject adve(HttpExchange exchange) throws IOException {
        JsonObject ad = readJson("ad.json");
        JsonObject answer = new JsonObject();
        if (ad == null || !ad.has("ad_file")) {
            answer.add("datas", JsonNull.INSTANCE);
            return answer;
        }
        JsonObject datas = ad.deepCopy();
        datas.addProperty("ad_file", fileUrl(exchange, ad.get("ad_file").getAsString()));
        answer.add("datas", datas);
        return answer;
    }

    private static void filter(HttpExchange exchange, String query) throws IOException {
        long asked;
        try {
            String vno = queryParams(query).get("vno");
            asked = vno == null || vno.isEmpty() ? 0 : Long.parseLong(vno.trim());
        } catch (NumberFormatException e) {
            sendError(exchange, 400, "vno must be a number");
            return;
        }
        long newest = 0;
        JsonArray newestList = new JsonArray();
        JsonObject data = readJson("filter.json");
        if (data != null && data.has("versions")) {
            for (JsonElement element : data.getAsJsonArray("versions")) {
                JsonObject version = element.getAsJsonObject();
                long vno = version.get("vno").getAsLong();
                if (vno > newest) {
                    newest = vno;
                    newestList = version.has("list") ? version.getAsJsonArray("list") : new JsonArray();
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("vno", String.valueOf(newest));
        answer.add("list", newest > asked ? newestList : new JsonArray());
        sendJson(exchange, 200, answer);
    }

    private static void update(HttpExchange exchange, String query) throws IOException {
        JsonObject info = readJson("update.json");
        if (info == null) {
            sendError(exchange, 404, "no update info");
            return;
        }
        JsonObject answer = info.deepCopy();
        if (info.has("url")) {
            answer.addProperty("url", fileUrl(exchange, info.get("url").getAsString()));
        }
        String current = queryParams(query).get("versionCode");
        if (current != null && !current.isEmpty()) {
            try {
                answer.addProperty("hasUpdate", info.get("versionCode").getAsLong() > Long.parseLong(current.trim()));
            } catch (NumberFormatException e) {
                sendError(exchange, 400, "versionCode must be a number");
                return;
            }
        }
        sendJson(exchange, 200, answer);
    }

    private static void sendFile(HttpExchange exchange, String rawName) throws IOException {
        String name = URLDecoder.decode(rawName, "UTF-8");
        File file = new File(dataDir, name).getCanonicalFile();
        // only files lying directly in the data folder
        if (!dataDir.equals(file.getParentFile()) || !file.isFile()) {
            sendError(exchange, 404, "no file " + name);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** A data file name as a URL of this server, as the client addressed it. */
    private static String fileUrl(HttpExchange exchange, String value) throws UnsupportedEncodingException {
        if (value.startsWith("http://") || value.startsWith("https://") || value.isEmpty()) {
            return value;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host + "/files/" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private static JsonObject readJson(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        JsonElement element = JsonParser.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        return element.isJsonObject() && element.getAsJsonObject().size() > 0 ? element.getAsJsonObject() : null;
    }

    private static Map<String, String> queryParams(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        sendJson(exchange, status, body);
    }
}

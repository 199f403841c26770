/*
 * Replacement for the poetry API that the app posts to (http://poetry-api.example/thirdparty/tang_poetry),
 * which cannot be reached here: a JDK HTTP server on this machine's loopback, serving its own
 * poems from stubs/poetry-api/poems.json. startAsProxy() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the app's URL stays as written.
 */
package poetryapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PoetryApiServer {

    private final JsonArray poems;

    private final HttpServer server;

    private PoetryApiServer(JsonArray poems) throws IOException {
        this.poems = poems;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/thirdparty/tang_poetry", this::answer);
        server.start();
    }

    /**
     * Starts the server on a free port and makes it the JVM's HTTP proxy.
     */
    public static PoetryApiServer startAsProxy() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/poetry-api/poems.json"))) {
            return startAsProxy(JsonParser.parseReader(reader).getAsJsonArray());
        }
    }

    /**
     * Starts the server on a free port, serving the given poems, and makes it the JVM's HTTP proxy.
     */
    public static PoetryApiServer startAsProxy(JsonArray poems) throws IOException {
        PoetryApiServer api = new PoetryApiServer(poems);
        System.setProperty("http.proxyHost", api.server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(api.server.getAddress().getPort()));
        return api;
    }

    /**
     * Stops the server; the proxy settings stay, so requests then fail as with an unreachable API.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * Answers the form keyword, pagesize, pagenum (1-based) with page pagenum of the poems whose
     * title, author or content hold the keyword: {"result": {"total": n, "list": [...]}}, or
     * {"result": ""} when nothing matches.
     */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        String keyword = form.getOrDefault("keyword", "");
        JsonArray matches = new JsonArray();
        for (JsonElement poem : poems) {
            for (String key : new String[]{"title", "author", "content"}) {
                if (!keyword.isEmpty() && poem.getAsJsonObject().get(key).getAsString().contains(keyword)) {
                    matches.add(poem);
                    break;
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (matches.size() == 0) {
            answer.addProperty("result", "");
        } else {
            int pagesize = Integer.parseInt(form.get("pagesize"));
            int pagenum = Integer.parseInt(form.get("pagenum"));
            JsonArray list = new JsonArray();
            for (int i = (pagenum - 1) * pagesize; i < Math.min(pagenum * pagesize, matches.size()); i++) {
                list.add(matches.get(i));
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", matches.size());
            result.add("list", list);
            answer.add("result", result);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

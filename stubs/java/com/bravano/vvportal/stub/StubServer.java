package com.bravano.vvportal.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the app's content server, which this app can't reach. On this machine's loopback
 * it serves the details in data/details.json (an unknown id answers resultCode 0), records each
 * user's collection and reports it in the detail, and serves a book and the book files in data/files.
 */
public class StubServer {
    private final HttpServer server;
    private final File dataDir;
    private final JsonObject details;
    private final Map<String, Set<String>> collections = new ConcurrentHashMap<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        details = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "details.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean isCollected(int userId, int bookId) {
        return collections.getOrDefault(String.valueOf(userId), Set.of()).contains(String.valueOf(bookId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body = null;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String id = query.getOrDefault("id", "");
            JsonObject detail = details.getAsJsonObject(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("resultCode", detail == null ? 0 : 1);
            switch (exchange.getRequestURI().getPath()) {
                case "/detail":
                    if (detail != null) {
                        answer = detail.deepCopy();
                        answer.addProperty("resultCode", 1);
                        answer.addProperty("collectState", isCollected(Integer.parseInt(query.get("userId")), Integer.parseInt(id)) ? 1 : 0);
                    }
                    break;
                case "/book":
                    if (detail != null) {
                        answer.add("book", detail.get("book"));
                        answer.add("series", detail.get("series"));
                    }
                    break;
                case "/collect":
                    if (detail != null) {
                        Set<String> books = collections.computeIfAbsent(query.get("userId"), k -> ConcurrentHashMap.newKeySet());
                        if (Boolean.parseBoolean(query.get("add"))) books.add(id);
                        else books.remove(id);
                    }
                    break;
                case "/file":
                    File file = new File(dataDir, "files/" + Integer.parseInt(id) + ".txt");
                    if (!file.isFile()) status = 404;
                    body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    break;
                default:
                    status = 404;
            }
            if (body == null) body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}

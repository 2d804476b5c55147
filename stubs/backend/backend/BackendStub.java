package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which cannot be had here. It runs on this machine (url_backend
 * points at it) and serves from a JSON data file:
 * <ul>
 * <li>{@code POST /login}: a new token for the device named by X-ANDROID-UUID, as {"token": ...};</li>
 * <li>{@code GET /menu}: the storefront sections ("menu" in the data);</li>
 * <li>{@code GET /issues?section=ID&filters=JSON}: {"issues": [...], "filters": [...]} of that
 * section ("issues" in the data, by section id), keeping only the issues whose "filterValues"
 * match every filter sent ([{"ident": ..., "value": ...}]);</li>
 * <li>{@code GET /categories}: the team categories; {@code GET /topics}: the topics tree.</li>
 * </ul>
 * Every path but login answers 401 when X-Authorized is not a token that it issued.
 */
public class BackendStub {
    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public BackendStub(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);

        if (path.equals("login")) {
            String device = exchange.getRequestHeaders().getFirst("X-ANDROID-UUID");
            if (!exchange.getRequestMethod().equals("POST") || device == null || device.isEmpty()) {
                send(exchange, 400, "{\"error\":\"login needs a POST with X-ANDROID-UUID\"}");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            send(exchange, 200, answer.toString());
            return;
        }

        String token = exchange.getRequestHeaders().getFirst("X-Authorized");
        if (token == null || !tokens.contains(token)) {
            send(exchange, 401, "{\"error\":\"not logged in\"}");
            return;
        }

        switch (path) {
            case "menu":
            case "categories":
            case "topics":
                send(exchange, 200, data.get(path).toString());
                break;
            case "issues":
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                JsonObject section = data.getAsJsonObject("issues").getAsJsonObject(query.get("section"));
                if (section == null) {
                    send(exchange, 404, "{\"error\":\"no such section\"}");
                    return;
                }
                try {
                    send(exchange, 200, filtered(section, query.get("filters")).toString());
                } catch (JsonParseException | IllegalStateException e) {
                    send(exchange, 400, "{\"error\":\"filters not readable\"}");
                }
                break;
            default:
                send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }

    private static JsonObject filtered(JsonObject section, String filtersJson) {
        JsonArray sent = filtersJson == null || filtersJson.isEmpty() ? new JsonArray() : JsonParser.parseString(filtersJson).getAsJsonArray();
        JsonArray issues = new JsonArray();
        for (JsonElement element : section.getAsJsonArray("issues")) {
            JsonObject values = element.getAsJsonObject().getAsJsonObject("filterValues");
            boolean matches = true;
            for (JsonElement filter : sent) {
                String ident = filter.getAsJsonObject().get("ident").getAsString();
                String value = filter.getAsJsonObject().get("value").getAsString();
                matches &= values != null && values.has(ident) && values.get(ident).getAsString().equals(value);
            }
            if (matches) {
                issues.add(element);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("issues", issues);
        answer.add("filters", section.get("filters"));
        return answer;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

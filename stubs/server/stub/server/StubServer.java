// Server stand-in: stands in for the betting backend that the app talks to (config document,
// sessions, accounts, products and odds, bet slip, bets, positions, locations, registrations,
// messages) and for its MQTT broker. It works from stubs/server/data.json and the requests.
// Start: stubs/server/run [httpPort] [mqttPort] (defaults 18080 and 11883), or from a test:
// StubServer.start(0, 0) for free ports, then baseUrl() and stop().
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Store store;

    private StubServer(int httpPort, int mqttPort, String dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject messaging = data.getAsJsonObject("messaging");
        Broker broker = new Broker(mqttPort, messaging.get("user").getAsString(),
                messaging.get("password").getAsString());
        store = new Store(data, broker);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
    }

    /** Starts the server on this machine; a port of 0 takes a free one. */
    public static StubServer start(int httpPort, int mqttPort) throws IOException {
        return new StubServer(httpPort, mqttPort, System.getProperty("stub.server.data", "stubs/server/data.json"));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 11883);
        System.out.println("Server stand-in: " + server.baseUrl() + " (config: " + server.baseUrl()
                + "configurations), MQTT broker: tcp://localhost:" + server.mqttPort());
    }

    /** The config base URL the app is pointed at (app_config_url / WH_BACK_OFFICE_CONFIG_URL). */
    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public int mqttPort() {
        return store.broker.port();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        store.stop();
    }

    /** A price move the trader makes: the new line (American odds) and points of a selection. */
    public void moveSelection(String selectionId, double line, String points) {
        store.moveSelection(selectionId, line, points);
    }

    /** A deposit made at the sportsbook's cage: the account's balance grows by the amount. */
    public void credit(String accountId, double amount) {
        synchronized (store) {
            JsonObject account = store.accounts.get(accountId);
            account.addProperty("balance", account.get("balance").getAsDouble() + amount);
        }
    }

    /** A market status change the trader makes (betting open or closed, suspended or not). */
    public void setMarketStatus(String marketId, boolean bettable, boolean suspended) {
        store.setMarketStatus(marketId, bettable, suspended);
    }

    /** The time the bet service takes to settle a placed bet's tickets (data.json ticketDelayMillis); a long one holds them back. */
    public void setTicketDelay(long millis) {
        synchronized (store) {
            store.data.addProperty("ticketDelayMillis", millis);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            synchronized (store) {
                route(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.error(500, "error", "Server error: " + e);
        }
        if (!call.sent) {
            call.error(404, "error", "Not found: " + exchange.getRequestURI().getPath());
        }
        exchange.close();
    }

    private void route(Call c) throws IOException {
        switch (c.seg(0)) {
            case "configurations": store.config(c); break;
            case "ip": c.text(200, "text/plain", c.exchange.getRemoteAddress().getAddress().getHostAddress()); break;
            case "pages": case "deposit": case "history": Pages.handle(store, c); break;
            case "sessions": case "accounts": case "gateway": case "messages": Accounts.handle(store, c); break;
            case "positions": case "velvetec": case "locations": case "registrations": Geo.handle(store, c); break;
            case "betslips": case "bets": Betting.handle(store, c); break;
            default: Products.handle(store, c);
        }
    }

    /** One request: its path without the version prefixes the base URLs add, query, headers, body. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final List<String> segs = new ArrayList<>();
        final Map<String, String> query;
        final String body;
        boolean sent;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            for (String s : exchange.getRequestURI().getPath().split("/")) {
                if (s.isEmpty() || (segs.isEmpty() && (s.equals("api") || s.equals("v1") || s.equals("v2")))) continue;
                segs.add(s);
            }
            query = form(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString(StandardCharsets.UTF_8);
            }
        }

        String seg(int i) {
            return i < segs.size() ? segs.get(i) : "";
        }

        boolean is(String method, int segments) {
            return this.method.equals(method) && segs.size() == segments;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The session token under any of the header names the app uses, or a token parameter. */
        String token() {
            for (String h : new String[] {"X-Session-Id", "X-WHUS-Session"}) {
                if (header(h) != null) return header(h);
            }
            return query.containsKey("token") ? query.get("token") : query.get("TOKEN");
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The scheme and host the app used, so every link of the config points back here. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
        }

        static Map<String, String> form(String raw) {
            Map<String, String> map = new HashMap<>();
            if (raw == null) return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return map;
        }

        void header(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        void json(int status, JsonElement json) throws IOException {
            send(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void text(int status, String type, String text) throws IOException {
            send(status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A JSON error {key: message}. */
        void error(int status, String key, String message) throws IOException {
            JsonObject e = new JsonObject();
            e.addProperty(key, message);
            json(status, e);
        }

        /** A JSON error list {"errors": [{key: message}]}. */
        void errors(int status, String key, String message) throws IOException {
            JsonObject e = new JsonObject();
            e.addProperty(key, message);
            JsonArray errors = new JsonArray();
            errors.add(e);
            JsonObject wrapper = new JsonObject();
            wrapper.add("errors", errors);
            json(status, wrapper);
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            if (sent) return;
            sent = true;
            if (type != null) header("Content-Type", type);
            boolean empty = bytes.length == 0 || method.equals("HEAD") || status == 204;
            exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }
    }
}

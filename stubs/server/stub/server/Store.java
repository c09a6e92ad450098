// Server stand-in: the state of the stand-in for the betting backend (accounts, sessions, the odds
// catalogue, positions, priced bet slips, tickets), loaded from stubs/server/data.json, and the
// config document that points the app's base URLs and MQTT settings at this server.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class Store {

    final JsonObject data;
    final Broker broker;
    final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** Session token to {accountId, lastSeen}. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, JsonObject> competitions = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new HashMap<>();
    final Map<String, JsonObject> markets = new HashMap<>();
    final Map<String, JsonObject> selections = new HashMap<>();
    /** Child id to parent object: selection to market, market to event, event to competition. */
    final Map<String, JsonObject> parent = new HashMap<>();
    final Map<String, JsonObject> positions = new HashMap<>();
    final Map<String, JsonObject> registrations = new HashMap<>();
    /** Priced bet slips by ETag; the oldest go first. */
    final Map<String, JsonObject> slips = new LinkedHashMap<String, JsonObject>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, JsonObject> eldest) {
            return size() > 500;
        }
    };
    int ticketCount;

    Store(JsonObject data, Broker broker) {
        this.data = data;
        this.broker = broker;
        for (JsonElement a : data.getAsJsonArray("accounts")) {
            accounts.put(str(a.getAsJsonObject(), "accountId"), a.getAsJsonObject());
        }
        for (JsonElement c : data.getAsJsonArray("competitions")) {
            JsonObject competition = c.getAsJsonObject();
            competitions.put(str(competition, "competitionId"), competition);
            for (JsonElement e : competition.getAsJsonArray("events")) {
                JsonObject event = e.getAsJsonObject();
                events.put(str(event, "eventId"), event);
                parent.put("e" + str(event, "eventId"), competition);
                for (JsonElement m : event.getAsJsonArray("markets")) {
                    JsonObject market = m.getAsJsonObject();
                    markets.put(str(market, "marketId"), market);
                    parent.put("m" + str(market, "marketId"), event);
                    for (JsonElement s : market.getAsJsonArray("selections")) {
                        selections.put(str(s.getAsJsonObject(), "selectionId"), s.getAsJsonObject());
                        parent.put("s" + str(s.getAsJsonObject(), "selectionId"), market);
                    }
                }
            }
        }
    }

    void stop() {
        later.shutdownNow();
        broker.stop();
    }

    // ---- config document -------------------------------------------------------------------

    /** GET configurations: links and properties point at this server and its broker. */
    void config(StubServer.Call c) throws IOException {
        String host = c.base().replaceAll("^http://(\\[[^]]+]|[^:/]+).*$", "$1");
        JsonObject messaging = data.getAsJsonObject("messaging");
        String json = data.getAsJsonObject("config").toString().replace("{base}", c.base())
                .replace("{mqttHost}", host).replace("{mqttPort}", String.valueOf(broker.port()))
                .replace("{mqttUser}", str(messaging, "user")).replace("{mqttPassword}", str(messaging, "password"));
        JsonObject config = JsonParser.parseString(json).getAsJsonObject();
        JsonArray properties = new JsonArray();
        for (Map.Entry<String, JsonElement> p : config.remove("properties").getAsJsonObject().entrySet()) {
            JsonObject property = new JsonObject();
            property.addProperty("key", p.getKey());
            property.addProperty("value", p.getValue().getAsString());
            properties.add(property);
        }
        config.add("properties", properties);
        // The version rule: below the minimum the app is unsupported, below the latest not current.
        JsonObject versions = config.getAsJsonObject("versions");
        String agent = c.header("User-Agent") == null ? "" : c.header("User-Agent");
        String version = agent.matches("WHUSSports/[0-9.]+ .*") ? agent.substring(11, agent.indexOf(' ')) : str(versions, "version");
        versions.addProperty("supported", compareVersions(version, versions.remove("minimumVersion").getAsString()) >= 0);
        versions.addProperty("current", compareVersions(version, str(versions, "version")) >= 0);
        c.json(200, config);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** A configuration property, as the config document gives it to the app. */
    String property(String key) {
        return str(data.getAsJsonObject("config").getAsJsonObject("properties"), key);
    }

    // ---- sessions and accounts ---------------------------------------------------------------

    String newSession(String accountId) {
        String token = UUID.randomUUID().toString();
        JsonObject session = new JsonObject();
        session.addProperty("accountId", accountId);
        session.addProperty("lastSeen", System.currentTimeMillis());
        sessions.put(token, session);
        return token;
    }

    /** The account of a live session, refreshing it; null when the token is unknown or idle too long. */
    JsonObject sessionAccount(String token) {
        JsonObject session = token == null ? null : sessions.get(token);
        long idle = data.get("sessionTimeoutMinutes").getAsLong() * 60000L;
        if (session == null || System.currentTimeMillis() - session.get("lastSeen").getAsLong() > idle) {
            if (session != null) sessions.remove(token);
            return null;
        }
        session.addProperty("lastSeen", System.currentTimeMillis());
        return accounts.get(str(session, "accountId"));
    }

    /** The account of the session, only when it is the given account. */
    JsonObject sessionAccount(String token, String accountId) {
        JsonObject account = sessionAccount(token);
        return account != null && str(account, "accountId").equals(accountId) ? account : null;
    }

    void endSessions(String accountId) {
        sessions.values().removeIf(s -> str(s, "accountId").equals(accountId));
    }

    /** A position from the position service that has not yet run out. */
    boolean positionValid(String id) {
        JsonObject position = id == null ? null : positions.get(id);
        return position != null && position.get("validUntil").getAsLong() > System.currentTimeMillis();
    }

    /** An approved registration becomes an account with the next free number; its password is its PIN. */
    String newAccount(JsonObject registration) {
        long number = 0;
        for (String id : accounts.keySet()) number = Math.max(number, Long.parseLong(id));
        JsonObject id = registration.getAsJsonObject("id"), account = new JsonObject();
        account.addProperty("accountId", String.valueOf(number + 1));
        account.addProperty("pin", str(registration, "password"));
        account.addProperty("firstName", str(id, "firstName"));
        account.addProperty("lastName", str(id, "lastName"));
        account.addProperty("nickName", str(id, "firstName"));
        account.addProperty("email", str(registration, "email"));
        account.addProperty("balance", 0);
        account.addProperty("undecidedBalance", 0);
        account.addProperty("irsTicketCount", 0);
        account.addProperty("wagerStatus", "ALLOWED");
        account.addProperty("locked", false);
        account.add("settings", JsonParser.parseString("{\"multiFactorEnabled\":false,\"loginNotificationEnabled\":false}"));
        account.add("limits", JsonParser.parseString("{\"current\":{},\"pending\":{}}"));
        accounts.put(str(account, "accountId"), account);
        return str(account, "accountId");
    }

    // ---- odds catalogue ------------------------------------------------------------------------

    JsonObject marketOf(JsonObject selection) {
        return parent.get("s" + str(selection, "selectionId"));
    }

    JsonObject eventOf(JsonObject market) {
        return parent.get("m" + str(market, "marketId"));
    }

    JsonObject competitionOf(JsonObject event) {
        return parent.get("e" + str(event, "eventId"));
    }

    /** The selection as the app's WHSelection reads it. */
    JsonObject selectionJson(JsonObject s) {
        JsonObject market = marketOf(s);
        JsonObject team = team(s);
        JsonObject out = new JsonObject();
        out.addProperty("selectionId", str(s, "selectionId"));
        JsonObject name = new JsonObject();
        name.addProperty("fullName", s.has("name") ? str(s, "name") : str(team, "name"));
        name.addProperty("teamCode", str(team, "code"));
        out.add("selectionName", name);
        out.addProperty("selectionNameId", str(team, "id"));
        double line = s.get("line").getAsDouble();
        out.addProperty("line", line);
        out.add("lineFormatted", american(line));
        out.addProperty("points", str(s, "points"));
        out.addProperty("pointsFormatted", pointsFormatted(str(s, "points"), str(market, "betType")));
        out.addProperty("marketName", str(market, "marketName"));
        out.addProperty("marketSuspended", market.get("suspended").getAsBoolean());
        out.addProperty("marketBetting", market.get("bettable").getAsBoolean() ? 1 : 0);
        return out;
    }

    /** The team a selection stands for, from its competition's teams; empty when it has none. */
    JsonObject team(JsonObject s) {
        JsonObject competition = competitionOf(eventOf(marketOf(s)));
        if (s.has("team") && competition.has("teams")) {
            for (JsonElement t : competition.getAsJsonArray("teams")) {
                if (str(t.getAsJsonObject(), "code").equals(str(s, "team"))) return t.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    JsonObject marketJson(JsonObject m) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"marketId", "marketName", "marketType", "marketClass", "betType", "bettable", "suspended"}) {
            out.add(key, m.get(key));
        }
        JsonArray list = new JsonArray();
        for (JsonElement s : m.getAsJsonArray("selections")) list.add(selectionJson(s.getAsJsonObject()));
        out.add("selections", list);
        return out;
    }

    /** Start times are kept relative to now, so the catalogue never goes stale. */
    String startsAt(JsonObject e) {
        return time(System.currentTimeMillis() + (long) (e.get("startsInHours").getAsDouble() * 3600000L));
    }

    /** The event with the markets whose type contains kind (all when kind is null), primary only when asked. */
    JsonObject eventJson(JsonObject e, String kind, boolean primaryOnly) {
        JsonObject out = new JsonObject();
        out.addProperty("eventId", str(e, "eventId"));
        out.addProperty("eventName", str(e, "eventName"));
        out.addProperty("startsAt", startsAt(e));
        out.addProperty("scoreBoardUrl", e.has("scoreBoardUrl") ? str(e, "scoreBoardUrl") : "");
        JsonArray list = new JsonArray();
        int secondary = 0;
        for (JsonElement m : e.getAsJsonArray("markets")) {
            String type = str(m.getAsJsonObject(), "marketType");
            if (kind != null && !type.toLowerCase(Locale.US).contains(kind)) continue;
            if (type.contains("SECONDARY")) secondary++;
            if (!primaryOnly || type.contains("PRIMARY")) list.add(marketJson(m.getAsJsonObject()));
        }
        out.addProperty("secondaryMarketCount", secondary);
        out.add("markets", list);
        return out;
    }

    /** The competition with its opportunity flags, worked out from its markets' types. */
    JsonObject competitionJson(JsonObject c) {
        JsonObject out = new JsonObject();
        out.addProperty("competitionId", str(c, "competitionId"));
        out.addProperty("name", str(c, "name"));
        String types = "";
        for (JsonElement e : c.getAsJsonArray("events")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("markets")) types += str(m.getAsJsonObject(), "marketType") + " ";
        }
        out.addProperty("inplay", types.contains("INPLAY"));
        out.addProperty("prematch", types.contains("PREMATCH"));
        out.addProperty("halves", types.contains("HALVES"));
        out.addProperty("future", types.contains("FUTURES"));
        out.addProperty("defaultTab", str(c, "defaultTab"));
        out.addProperty("order", c.get("order").getAsInt());
        JsonObject sport = new JsonObject();
        sport.addProperty("name", str(c, "sport"));
        out.add("sport", sport);
        return out;
    }

    // ---- market changes the server makes ------------------------------------------------------

    void moveSelection(String selectionId, double line, String points) {
        synchronized (this) {
            JsonObject s = selections.get(selectionId);
            s.addProperty("line", line);
            s.addProperty("points", points);
            publishMarket(marketOf(s));
        }
    }

    void setMarketStatus(String marketId, boolean bettable, boolean suspended) {
        synchronized (this) {
            JsonObject m = markets.get(marketId);
            m.addProperty("bettable", bettable);
            m.addProperty("suspended", suspended);
            publishMarket(m);
        }
    }

    /** topics/markets/{id}: the market's status and every selection's price. */
    void publishMarket(JsonObject m) {
        JsonObject update = new JsonObject();
        update.addProperty("marketId", str(m, "marketId"));
        update.addProperty("bettingStatus", m.get("bettable").getAsBoolean());
        update.addProperty("suspendedStatus", m.get("suspended").getAsBoolean());
        JsonArray list = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("selections")) {
            JsonObject s = selectionJson(e.getAsJsonObject()), item = new JsonObject();
            for (String key : new String[] {"selectionId", "line", "lineFormatted", "points", "pointsFormatted"}) item.add(key, s.get(key));
            // The app parses the points of an update as a number; a money line has none.
            if (str(item, "points").isEmpty()) item.addProperty("points", "0");
            list.add(item);
        }
        update.add("selections", list);
        broker.publish("topics/markets/" + str(m, "marketId"), update.toString());
    }

    // ---- formats -------------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    static JsonObject american(double line) {
        JsonObject formatted = new JsonObject();
        formatted.addProperty("american", (line > 0 ? "+" : "") + (long) line);
        return formatted;
    }

    /** American odds to the return per unit staked, stake included. */
    static double decimal(double line) {
        return line > 0 ? 1 + line / 100 : 1 + 100 / -line;
    }

    /** The American odds of a return per unit staked. */
    static double toAmerican(double decimal) {
        return Math.round(decimal >= 2 ? (decimal - 1) * 100 : -100 / (decimal - 1));
    }

    /** Moves a price by cents on the American scale, across even money: -110 less 10 is -120, +105 less 10 is -105. */
    static double shiftLine(double line, int cents) {
        double c = (line >= 100 ? line - 100 : line + 100) + cents;
        return c >= 0 ? c + 100 : c - 100;
    }

    /** "-3.5" as "-3½", "0" as "PICK" on spreads; totals show no sign. */
    static String pointsFormatted(String points, String betType) {
        if (points.isEmpty()) return "";
        double p = Double.parseDouble(points);
        if (p == 0 && !betType.equals("TOT")) return "PICK";
        long whole = (long) Math.floor(Math.abs(p));
        String text = (whole == 0 && Math.abs(p) == 0.5 ? "" : String.valueOf(whole)) + (Math.abs(p) % 1 == 0.5 ? "½" : "");
        return (betType.equals("TOT") ? "" : p > 0 ? "+" : "-") + text;
    }

    static String points(double p) {
        return p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p);
    }

    void later(Runnable task, long millis) {
        later.schedule(() -> {
            synchronized (this) {
                task.run();
            }
        }, millis, TimeUnit.MILLISECONDS);
    }
}

// Server stand-in: stands in for the backend's product (odds) service: competitions, promotions,
// My Odds, events of each kind, single events, markets and selections, parlay cards and team
// logos, all read from the catalogue in stubs/server/data.json and its current prices.
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Answers GET requests for the odds catalogue. Any other method, or a path that matches no branch,
 * sends nothing, so the caller falls back to its 404 reply. A leading myodds segment does two
 * things: it keeps only competitions whose sport is MyOdds, and it turns event listings from
 * requiring a kind (inplay, prematch, halves, futures) to forbidding one. Every reply is built
 * through Store's JSON builders from the records loaded at start, so prices and market status show
 * the changes made by moveSelection and setMarketStatus. Start and closing times are worked out
 * from the current clock. Parlay cards are deep-copied before their entries are filtered and
 * reordered, which leaves the stored catalogue as it was.
 */
class Products {

    static void handle(Store store, StubServer.Call c) throws IOException {
        if (!c.method.equals("GET")) return;
        boolean myOdds = c.seg(0).equals("myodds");
        List<String> s = myOdds ? c.segs.subList(1, c.segs.size()) : c.segs;
        String section = s.isEmpty() ? "" : s.get(0);
        if (section.equals("competitions") && s.size() == 1) {
            JsonArray out = new JsonArray();
            List<JsonObject> list = new ArrayList<>(store.competitions.values());
            list.sort(Comparator.comparingInt(o -> o.get("order").getAsInt()));
            for (JsonObject competition : list) {
                if (str(competition, "sport").equals("MyOdds") == myOdds) out.add(store.competitionJson(competition));
            }
            c.json(200, out);
        } else if (section.equals("competitions") && s.size() >= 3 && s.get(2).equals("events")) {
            JsonObject competition = store.competitions.get(s.get(1));
            String kind = s.size() > 3 ? s.get(3) : null;
            if (competition == null || (kind == null) != myOdds || kind != null && !kind.matches("inplay|prematch|halves|futures")) {
                c.error(404, "error", "No such competition or event kind");
                return;
            }
            JsonObject out = store.competitionJson(competition);
            JsonArray events = new JsonArray();
            for (JsonElement e : competition.getAsJsonArray("events")) {
                JsonObject event = store.eventJson(e.getAsJsonObject(), kind, kind != null);
                if (event.getAsJsonArray("markets").size() > 0) events.add(event);
            }
            out.add("events", events);
            c.json(200, out);
        } else if (section.equals("promotions")) {
            c.json(200, store.data.getAsJsonArray("promotions"));
        } else if (section.equals("events") && s.size() == 2 && store.events.containsKey(s.get(1))) {
            c.json(200, store.eventJson(store.events.get(s.get(1)), null, false));
        } else if (section.equals("markets") && store.markets.containsKey(c.seg(1))
                && (s.size() == 2 || s.size() == 3 && s.get(2).equals("futures") && str(store.markets.get(c.seg(1)), "marketType").startsWith("FUTURES"))) {
            c.json(200, store.marketJson(store.markets.get(c.seg(1))));
        } else if (section.equals("selections") && s.size() == 2 && store.selections.containsKey(s.get(1))) {
            selection(store, c, store.selections.get(s.get(1)));
        } else if (section.equals("pcardEvents")) {
            parlayCards(store, c);
        } else if (section.equals("logos")) {
            logos(store, c);
        }
    }

    /** GET selections/{id}?include=market.event.competition,name: the selection with the parents asked for. */
    private static void selection(Store store, StubServer.Call c, JsonObject selection) throws IOException {
        JsonObject out = store.selectionJson(selection);
        String include = c.query.getOrDefault("include", "");
        if (include.startsWith("market")) {
            JsonObject market = store.marketOf(selection), m = store.marketJson(market);
            m.remove("selections");
            if (include.startsWith("market.event")) {
                JsonObject event = store.eventOf(market), e = store.eventJson(event, null, false);
                e.remove("markets");
                if (include.startsWith("market.event.competition")) e.add("competition", store.competitionJson(store.competitionOf(event)));
                m.add("event", e);
            }
            out.add("market", m);
        }
        c.json(200, out);
    }

    /** GET pcardEvents: the cards that are activated and on sale, their entries on sale, by closing time. */
    private static void parlayCards(Store store, StubServer.Call c) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("parlayCards")) {
            JsonObject card = e.getAsJsonObject().deepCopy();
            if (!card.get("activated").getAsBoolean() || !str(card, "status").equals("BET_ON")) continue;
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement s : card.remove("selections").getAsJsonArray()) {
                JsonObject entry = s.getAsJsonObject();
                if (!str(entry, "status").equals("BET_ON")) continue;
                entry.addProperty("endsAt", endsAt(entry));
                entry.remove("endsInHours");
                entries.add(entry);
            }
            entries.sort(Comparator.comparing(o -> str(o, "endsAt")));
            JsonArray list = new JsonArray();
            entries.forEach(list::add);
            card.add("selections", list);
            card.addProperty("setupAt", Store.time(System.currentTimeMillis() - 86400000L).replace("Z", "+0000"));
            out.add(card);
        }
        c.json(200, out);
    }

    static String endsAt(JsonObject entry) {
        return Store.time(System.currentTimeMillis() + (long) (entry.get("endsInHours").getAsDouble() * 3600000L)).replace("Z", "+0000");
    }

    /** GET logos/team-logos.txt lists the teams of each competition; GET logos/{path}/{team}.png draws one in its colour. */
    private static void logos(Store store, StubServer.Call c) throws IOException {
        JsonObject index = new JsonObject();
        index.addProperty("lastLogoUpdatedAt", str(store.data, "logosUpdatedAt"));
        JsonArray leagues = new JsonArray();
        for (JsonObject competition : store.competitions.values()) {
            if (!competition.has("teams")) continue;
            String path = str(competition, "name").toLowerCase().replaceAll("[^a-z0-9]+", "-");
            JsonObject league = new JsonObject();
            league.addProperty("competitionId", competition.get("competitionId").getAsInt());
            league.addProperty("path", path);
            JsonArray ids = new JsonArray();
            for (JsonElement t : competition.getAsJsonArray("teams")) {
                JsonObject team = t.getAsJsonObject();
                ids.add(team.get("id").getAsInt());
                if (c.segs.size() == 3 && c.seg(1).equals(path) && c.seg(2).equals(str(team, "id") + ".png")) {
                    c.send(200, "image/png", Pages.png(96, 96, Color.decode(str(team, "color"))));
                    return;
                }
            }
            league.add("teamIds", ids);
            leagues.add(league);
        }
        index.add("leagues", leagues);
        if (c.seg(1).equals("team-logos.txt")) c.json(200, index);
    }
}

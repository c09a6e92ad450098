// Server stand-in: stands in for the backend's bet-slip pricing and bet placement services. A slip
// is priced from the selections' current odds and the wagers (singles, parlay, round robins,
// teasers, bought half points, parlay cards) and kept under its ETag; a bet must carry that ETag,
// and each ticket's outcome is published on the MQTT topic bets/{eTag}.
package stub.server;

import static stub.server.Store.money;
import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Betting {

    static void handle(Store store, StubServer.Call c) throws IOException {
        if (c.is("POST", 1) && c.seg(0).equals("betslips")) {
            JsonObject slip = price(store, c.json());
            String eTag = eTag(slip.toString());
            store.slips.put(eTag, slip);
            c.header("ETag", "\"" + eTag + "\"");
            c.json(200, slip);
        } else if (c.is("POST", 1) && c.seg(0).equals("bets")) {
            place(store, c);
        }
    }

    private static String eTag(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest((text + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, hash)).substring(0, 20);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- pricing -------------------------------------------------------------------------------

    static JsonObject price(Store store, JsonObject request) {
        double minBet = Double.parseDouble(store.property("minBetAmount"));
        int maxLegs = Integer.parseInt(store.property("maxLegNumber"));
        int teaseLevel = request.has("teaseLevel") ? request.get("teaseLevel").getAsInt() : 0;
        JsonArray messages = new JsonArray(), selections = new JsonArray();
        List<JsonObject> legs = new ArrayList<>();
        double[] totals = new double[2];
        for (JsonElement e : array(request, "singleSelections")) {
            JsonObject single = e.getAsJsonObject();
            String id = str(single, "selectionId");
            JsonObject selection = store.selections.get(id);
            if (selection == null) {
                message(messages, "BLOCKING", "A selection is no longer available.", id);
                continue;
            }
            JsonObject market = store.marketOf(selection);
            int maxBuy = buyable(market) ? store.data.getAsJsonObject("buyPoints").get("max").getAsInt() : 0;
            int bought = Math.max(0, Math.min(maxBuy, single.has("numBought") ? single.get("numBought").getAsInt() : 0));
            double wager = single.has("wager") ? single.get("wager").getAsDouble() : 0;
            JsonObject leg = leg(store, selection, bought, legs.size() + 1);
            leg.addProperty("wager", money(wager));
            leg.addProperty("payout", money(wager * Store.decimal(leg.get("line").getAsDouble())));
            if (maxBuy > 0) {
                JsonArray buyPoints = new JsonArray();
                for (int n = 0; n <= maxBuy; n++) {
                    JsonObject option = leg(store, selection, n, 0), buyPoint = new JsonObject();
                    buyPoint.addProperty("numBought", n);
                    buyPoint.add("points", option.get("points"));
                    buyPoint.add("pointsFormatted", option.get("pointsFormatted"));
                    buyPoint.addProperty("line", str(option, "prettyLine"));
                    buyPoint.add("lineFormatted", option.get("lineFormatted"));
                    buyPoint.addProperty("payout", money(wager * Store.decimal(option.get("line").getAsDouble())));
                    buyPoints.add(buyPoint);
                }
                leg.add("buyPoints", buyPoints);
            }
            if (market.get("suspended").getAsBoolean() || !market.get("bettable").getAsBoolean()) {
                message(messages, "BLOCKING", str(leg, "selectionName") + ": betting on this market is closed for now.", id);
            }
            if (wager > 0 && wager < minBet) message(messages, "BLOCKING", "The minimum wager is $" + money(minBet) + ".", id);
            totals[0] += wager;
            totals[1] += wager * Store.decimal(leg.get("line").getAsDouble());
            legs.add(leg);
            selections.add(leg);
        }
        JsonObject slip = new JsonObject();
        slip.add("selections", selections);
        if (legs.size() > maxLegs) message(messages, "BLOCKING", "A bet slip holds at most " + maxLegs + " selections.", null);
        boolean combinable = legs.size() >= 2 && legs.size() <= maxLegs;
        Set<String> events = new HashSet<>();
        for (JsonObject leg : legs) {
            combinable &= leg.get("marketBettingStatus").getAsBoolean() && !leg.get("marketSuspendedStatus").getAsBoolean();
            if (!events.add(str(store.eventOf(store.markets.get(str(leg, "marketId"))), "eventId"))) {
                combinable = false;
                message(messages, "INFO", "Selections from the same event cannot be combined in a parlay.", str(leg, "selectionId"));
            }
        }
        JsonArray teasers = teasers(store, legs, combinable);
        JsonObject level = null;
        for (JsonElement t : teasers) {
            if (str(t.getAsJsonObject(), "level").equals(String.valueOf(teaseLevel))) level = t.getAsJsonObject();
        }
        if (teaseLevel > 0 && level == null) message(messages, "WARNING", "Teasers are not available for this bet slip.", null);
        JsonArray teased = new JsonArray();
        List<Double> decimals = new ArrayList<>();
        for (JsonObject leg : legs) {
            if (level == null) {
                decimals.add(Store.decimal(leg.get("line").getAsDouble()));
            } else {
                teased.add(teasedLeg(store, leg, teaseLevel));
            }
        }
        slip.add("teasers", teasers);
        slip.addProperty("teaseLevel", String.valueOf(teaseLevel));
        slip.addProperty("teased", level != null);
        slip.add("teasedSelections", teased);
        Map<String, Double> comboWagers = new HashMap<>();
        for (JsonElement e : array(request, "comboSelections")) {
            comboWagers.put(str(e.getAsJsonObject(), "comboKey"), e.getAsJsonObject().get("wager").getAsDouble());
        }
        JsonArray parlays = new JsonArray(), roundRobins = new JsonArray();
        if (combinable) {
            int n = legs.size();
            for (int k = n; k >= 2; k--) {
                // Every k-leg combination: the product of its legs' prices, or the teaser price for k legs.
                double sum = 0;
                int bets = 0;
                for (int mask = 0; mask < 1 << n; mask++) {
                    if (Integer.bitCount(mask) != k) continue;
                    double product = 1;
                    for (int i = 0; i < n; i++) {
                        if ((mask & 1 << i) != 0) product *= level == null ? decimals.get(i) : 1;
                    }
                    sum += level == null ? product : Store.decimal(teaserOdds(store, k, teaseLevel));
                    bets++;
                }
                String key = (level == null ? "parlay" : "teaser") + (k == n ? "" : k);
                JsonObject combo = combo(key, k == n ? "Parlay" : k + "'s", bets, sum, comboWagers.getOrDefault(key, 0.0));
                if (combo.get("wager").getAsDouble() > 0 && combo.get("wager").getAsDouble() < minBet) {
                    message(messages, "BLOCKING", "The minimum wager is $" + money(minBet) + ".", key);
                }
                totals[0] += Double.parseDouble(str(combo, "totalStake"));
                totals[1] += Double.parseDouble(str(combo, "payout"));
                (k == n ? parlays : roundRobins).add(combo);
            }
        }
        slip.add("parlays", parlays);
        slip.add("roundRobins", roundRobins);
        slip.add("pCards", parlayCards(store, request, messages, totals));
        slip.add("messages", messages);
        slip.addProperty("totalStake", Double.parseDouble(money(totals[0])));
        slip.addProperty("totalPayout", Double.parseDouble(money(totals[1])));
        return slip;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static void message(JsonArray messages, String level, String text, String reference) {
        JsonObject message = new JsonObject();
        message.addProperty("level", level);
        message.addProperty("message", text);
        JsonArray references = new JsonArray();
        if (reference != null) references.add(reference);
        message.add("reference", references);
        messages.add(message);
    }

    /** Half points can be bought on spreads and totals. */
    private static boolean buyable(JsonObject market) {
        return str(market, "betType").matches("PLB|TOT");
    }

    /** The slip row of a selection at its current price, with half points bought in the bettor's favour, each costing buyPoints.cents. */
    static JsonObject leg(Store store, JsonObject selection, int bought, int bi) {
        JsonObject market = store.marketOf(selection), event = store.eventOf(market), s = store.selectionJson(selection);
        String betType = str(market, "betType");
        double points = str(selection, "points").isEmpty() ? 0 : Double.parseDouble(str(selection, "points"));
        points += (betType.equals("TOT") && str(selection, "name").startsWith("Over") ? -0.5 : 0.5) * bought;
        double line = Store.shiftLine(selection.get("line").getAsDouble(), -store.data.getAsJsonObject("buyPoints").get("cents").getAsInt() * bought);
        if (bought == 0) line = selection.get("line").getAsDouble();
        JsonObject leg = new JsonObject();
        leg.addProperty("selectionId", str(selection, "selectionId"));
        leg.addProperty("selectionName", s.getAsJsonObject("selectionName").get("fullName").getAsString());
        leg.addProperty("eventName", str(event, "eventName"));
        leg.addProperty("marketId", str(market, "marketId"));
        leg.addProperty("marketName", str(market, "marketName"));
        leg.addProperty("marketType", str(market, "marketType"));
        leg.addProperty("betType", betType);
        leg.addProperty("competitionName", str(store.competitionOf(event), "name"));
        String startsAt = store.startsAt(event);
        leg.addProperty("dateStartTime", startsAt);
        leg.addProperty("startDateTime", startsAt);
        leg.addProperty("matchUpType", str(market, "marketClass"));
        leg.addProperty("bi", bi);
        leg.addProperty("points", points);
        leg.addProperty("line", line);
        leg.add("lineFormatted", Store.american(line));
        leg.addProperty("pointsFormatted", str(selection, "points").isEmpty() ? "" : Store.pointsFormatted(Store.points(points), betType));
        leg.addProperty("prettyLine", Store.american(line).get("american").getAsString());
        leg.addProperty("marketSuspendedStatus", market.get("suspended").getAsBoolean());
        leg.addProperty("marketBettingStatus", market.get("bettable").getAsBoolean());
        leg.addProperty("numBought", bought);
        return leg;
    }

    /** The teaser levels a slip can take: two or more spreads and totals of the teaser sports, from different events. */
    private static JsonArray teasers(Store store, List<JsonObject> legs, boolean combinable) {
        JsonObject config = store.data.getAsJsonObject("teasers");
        List<String> sports = new ArrayList<>();
        for (JsonObject leg : legs) {
            String sport = sportOf(store, leg);
            combinable &= leg.get("betType").getAsString().matches("PLB|TOT") && !str(leg, "pointsFormatted").isEmpty()
                    && config.getAsJsonArray("sports").toString().contains("\"" + sport + "\"");
            if (!sports.contains(sport)) sports.add(sport);
        }
        JsonArray out = new JsonArray();
        if (!combinable || legs.size() > config.getAsJsonObject("odds").size() + 1) return out;
        for (JsonElement l : config.getAsJsonArray("levels")) {
            JsonObject level = new JsonObject();
            level.addProperty("level", str(l.getAsJsonObject(), "level"));
            List<String> points = new ArrayList<>();
            for (String sport : sports) points.add("+" + Store.points(l.getAsJsonObject().getAsJsonObject("points").get(sport).getAsDouble()));
            level.addProperty("points", String.join(" and ", points));
            out.add(level);
        }
        return out;
    }

    private static String sportOf(Store store, JsonObject leg) {
        return str(store.competitionOf(store.eventOf(store.markets.get(str(leg, "marketId")))), "sport");
    }

    /** A teaser leg: the original points moved by the level's points for its sport, in the bettor's favour. */
    private static JsonObject teasedLeg(Store store, JsonObject slipLeg, int teaseLevel) {
        JsonObject selection = store.selections.get(str(slipLeg, "selectionId"));
        JsonObject leg = leg(store, selection, 0, slipLeg.get("bi").getAsInt());
        double teasePoints = 0;
        for (JsonElement l : store.data.getAsJsonObject("teasers").getAsJsonArray("levels")) {
            if (str(l.getAsJsonObject(), "level").equals(String.valueOf(teaseLevel))) {
                teasePoints = l.getAsJsonObject().getAsJsonObject("points").get(sportOf(store, leg)).getAsDouble();
            }
        }
        double from = leg.get("points").getAsDouble();
        double to = from + (str(leg, "betType").equals("TOT") && str(leg, "selectionName").startsWith("Over") ? -teasePoints : teasePoints);
        String betType = str(leg, "betType");
        leg.addProperty("points", to);
        leg.addProperty("pointsFormatted", Store.pointsFormatted(Store.points(to), betType));
        leg.addProperty("teasedPoints", "+" + Store.points(teasePoints));
        leg.addProperty("teasedSelectionName", str(leg, "selectionName") + " (" + Store.pointsFormatted(Store.points(from), betType)
                + " \u2192 " + Store.pointsFormatted(Store.points(to), betType) + ")");
        leg.addProperty("wager", money(0));
        leg.addProperty("payout", money(0));
        return leg;
    }

    private static double teaserOdds(Store store, int legs, int teaseLevel) {
        return store.data.getAsJsonObject("teasers").getAsJsonObject("odds").getAsJsonArray(String.valueOf(legs)).get(teaseLevel - 1).getAsDouble();
    }

    /** A parlay or round robin: a wager per bet, the payout of all its bets winning, and its average price. */
    private static JsonObject combo(String key, String name, int bets, double sumDecimal, double wager) {
        JsonObject combo = new JsonObject();
        combo.addProperty("key", key);
        combo.addProperty("name", name);
        combo.addProperty("bets", bets);
        combo.addProperty("wager", money(wager));
        combo.addProperty("totalStake", money(wager * bets));
        combo.addProperty("payout", money(wager * sumDecimal));
        combo.addProperty("estimateOdds", Store.american(Store.toAmerican(sumDecimal / bets)).get("american").getAsString());
        return combo;
    }

    /** Parlay-card entries: a card on sale, entries on sale, a number of picks its pay chart pays, an amount within that row's limits. */
    private static JsonArray parlayCards(Store store, JsonObject request, JsonArray messages, double[] totals) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(request, "pCards")) {
            JsonObject pick = e.getAsJsonObject().deepCopy();
            JsonObject card = null;
            for (JsonElement p : store.data.getAsJsonArray("parlayCards")) {
                if (str(p.getAsJsonObject(), "pcardId").equals(str(pick, "parlayCardId"))) card = p.getAsJsonObject();
            }
            String cardKey = "pcard" + str(pick, "parlayCardId");
            double amount = pick.has("amount") ? pick.get("amount").getAsDouble() : 0, value = 0;
            int entries = array(pick, "entries").size();
            if (card == null || !card.get("activated").getAsBoolean() || !str(card, "status").equals("BET_ON")) {
                message(messages, "BLOCKING", "This parlay card is closed.", cardKey);
            } else {
                for (JsonElement entry : array(pick, "entries")) {
                    boolean open = false;
                    for (JsonElement s : card.getAsJsonArray("selections")) {
                        open |= str(s.getAsJsonObject(), "entryId").equals(entry.getAsString()) && str(s.getAsJsonObject(), "status").equals("BET_ON");
                    }
                    if (!open) message(messages, "BLOCKING", "Entry " + entry.getAsString() + " is closed.", cardKey);
                }
                JsonObject row = null;
                for (JsonElement l : card.getAsJsonObject("payChart").getAsJsonArray("legs")) {
                    if (l.getAsJsonObject().get("legs").getAsInt() == entries) row = l.getAsJsonObject();
                }
                if (row == null) {
                    message(messages, "BLOCKING", "Pick between " + str(card.getAsJsonObject("payChart"), "minimumLegs") + " and "
                            + str(card.getAsJsonObject("payChart"), "maximumLegs") + " entries.", cardKey);
                } else if (amount < row.get("minimumBetAmount").getAsDouble() || amount > row.get("maximumBetAmount").getAsDouble()) {
                    message(messages, "BLOCKING", "Wager between $" + str(row, "minimumBetAmount") + " and $" + str(row, "maximumBetAmount") + " on " + entries + " picks.", cardKey);
                } else {
                    value = amount * row.get("odds").getAsDouble() + amount; // the stake comes back with the winnings
                }
            }
            pick.addProperty("cost", amount);
            pick.addProperty("value", Double.parseDouble(money(value)));
            totals[0] += amount;
            totals[1] += value;
            out.add(pick);
        }
        return out;
    }

    // ---- placement -----------------------------------------------------------------------------

    /**
     * POST bets with If-None-Match: the slip priced under that ETag, placed once, by a session
     * allowed to wager, from a verified position. It answers 202 and then publishes one outcome per
     * ticket on bets/{eTag}.
     */
    private static void place(Store store, StubServer.Call c) throws IOException {
        JsonObject account = store.sessionAccount(c.token());
        String eTag = c.header("If-None-Match") == null ? "" : c.header("If-None-Match").replace("\"", "");
        JsonObject slip = store.slips.get(eTag);
        JsonElement posted;
        try {
            posted = JsonParser.parseString(c.body);
        } catch (RuntimeException e) {
            posted = null;
        }
        String blocking = null;
        for (JsonElement m : slip == null ? new JsonArray() : slip.getAsJsonArray("messages")) {
            if (str(m.getAsJsonObject(), "level").equals("BLOCKING") && blocking == null) blocking = str(m.getAsJsonObject(), "message");
        }
        if (account == null) {
            c.error(401, "error", "Your session has ended. Please log in again.");
        } else if (slip == null || !slip.equals(posted)) {
            c.error(412, "error", "Your bet slip has changed. Please review it and try again.");
        } else if (!str(account, "wagerStatus").equalsIgnoreCase("ALLOWED")) {
            c.error(403, "error", "Wagering is not allowed on this account. Please contact customer service.");
        } else if (store.data.get("requirePositionForBets").getAsBoolean() && !store.positionValid(c.header("X-WHUS-Position-Id"))) {
            c.error(403, "error", "We could not verify your location. Please verify your location and try again.");
        } else if (blocking != null) {
            c.error(422, "error", blocking);
        } else {
            store.slips.remove(eTag);
            c.json(202, slip);
            store.later(() -> settle(store, account, eTag, slip), store.data.get("ticketDelayMillis").getAsLong());
        }
    }

    private static void settle(Store store, JsonObject account, String eTag, JsonObject slip) {
        int teaseLevel = slip.get("teased").getAsBoolean() ? slip.get("teaseLevel").getAsInt() : 0;
        for (JsonElement s : slip.getAsJsonArray("selections")) {
            JsonObject leg = s.getAsJsonObject();
            if (Double.parseDouble(str(leg, "wager")) > 0) {
                ticket(store, account, eTag, "selectionId", str(leg, "selectionId"), leg, Collections.singletonList(leg), 0,
                        "Straight bet: " + str(leg, "selectionName"));
            }
        }
        boolean teased = teaseLevel > 0;
        List<JsonObject> legs = new ArrayList<>();
        for (JsonElement s : slip.getAsJsonArray(teased ? "teasedSelections" : "selections")) legs.add(s.getAsJsonObject());
        for (String group : new String[] {"parlays", "roundRobins"}) {
            for (JsonElement e : slip.getAsJsonArray(group)) {
                JsonObject combo = e.getAsJsonObject();
                if (Double.parseDouble(str(combo, "wager")) <= 0) continue;
                String kind = teased ? "Teaser" : "Parlay";
                ticket(store, account, eTag, "comboKey", str(combo, "key"), combo, legs, teaseLevel, legs.size() + " leg " + kind
                        + (group.equals("roundRobins") ? " round robin by " + str(combo, "name") : ""));
            }
        }
        for (JsonElement e : slip.getAsJsonArray("pCards")) {
            JsonObject pick = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("totalStake", money(pick.get("cost").getAsDouble()));
            row.addProperty("payout", money(pick.get("value").getAsDouble()));
            ticket(store, account, eTag, "comboKey", "pcard" + str(pick, "parlayCardId"), row, new ArrayList<>(), 0,
                    "Parlay card " + str(pick, "parlayCardId") + ": entries " + pick.getAsJsonArray("entries"));
        }
    }

    /** One ticket: its markets open, its prices unchanged, the balance and spending limits enough; then it is accepted. */
    private static void ticket(Store store, JsonObject account, String eTag, String keyName, String key, JsonObject bet,
                               List<JsonObject> legs, int teaseLevel, String description) {
        double stake = Double.parseDouble(bet.has("totalStake") ? str(bet, "totalStake") : str(bet, "wager"));
        String status = "ACCEPTED", message = "";
        JsonArray current = new JsonArray();
        for (JsonObject leg : legs) {
            JsonObject selection = store.selections.get(str(leg, "selectionId")), market = store.marketOf(selection);
            JsonObject now = teaseLevel > 0 ? teasedLeg(store, leg, teaseLevel)
                    : leg(store, selection, leg.get("numBought").getAsInt(), leg.get("bi").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("bi", str(leg, "bi"));
            item.addProperty("betType", str(leg, "betType"));
            item.add("line", now.get("line"));
            item.add("lineFormatted", now.get("lineFormatted"));
            item.addProperty("points", Store.points(now.get("points").getAsDouble()));
            item.add("pointsFormatted", now.get("pointsFormatted"));
            current.add(item);
            if (market.get("suspended").getAsBoolean() || !market.get("bettable").getAsBoolean()) {
                status = "REJECTED";
                message = str(leg, "selectionName") + ": betting on this market is closed for now.";
            } else if (status.equals("ACCEPTED") && (now.get("line").getAsDouble() != leg.get("line").getAsDouble()
                    || now.get("points").getAsDouble() != leg.get("points").getAsDouble())) {
                status = "MISMATCH";
                message = "The price of " + str(leg, "selectionName") + " has changed.";
            }
        }
        String limit = Accounts.brokenLimit(account, "spending", "spending", stake);
        if (status.equals("ACCEPTED") && stake > account.get("balance").getAsDouble()) {
            status = "REJECTED";
            message = "Insufficient funds.";
        } else if (status.equals("ACCEPTED") && limit != null) {
            status = "REJECTED";
            message = "This wager would go over your " + limit + " spending limit.";
        }
        JsonObject update = new JsonObject();
        update.addProperty(keyName, key);
        update.addProperty("ticketId", "");
        update.addProperty("status", status);
        update.addProperty("ticketedAt", Store.time(System.currentTimeMillis()));
        update.addProperty("payoff", str(bet, "payout"));
        update.addProperty("message", message);
        update.add("selections", current);
        if (status.equals("ACCEPTED")) {
            String ticketId = String.valueOf(100000 + ++store.ticketCount);
            update.addProperty("ticketId", ticketId);
            account.addProperty("balance", Double.parseDouble(money(account.get("balance").getAsDouble() - stake)));
            account.addProperty("undecidedBalance", Double.parseDouble(money(account.get("undecidedBalance").getAsDouble() + stake)));
            Accounts.record(account, "spending", stake);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticketId", ticketId);
            ticket.add("ticketedAt", update.get("ticketedAt"));
            ticket.addProperty("description", description);
            ticket.addProperty("stake", money(stake));
            ticket.add("payoff", update.get("payoff"));
            ticket.addProperty("result", "OPEN");
            if (!account.has("tickets")) account.add("tickets", new JsonArray());
            account.getAsJsonArray("tickets").add(ticket);
            for (JsonObject leg : legs) moveLine(store, store.selections.get(str(leg, "selectionId")), stake);
        }
        store.broker.publish("bets/" + eTag, update.toString());
    }

    /** Money taken on a selection shortens its price by lineMove.cents for each lineMove.stake taken; the market is republished. */
    private static void moveLine(Store store, JsonObject selection, double stake) {
        JsonObject move = store.data.getAsJsonObject("lineMove");
        double before = selection.has("taken") ? selection.get("taken").getAsDouble() : 0, after = before + stake;
        selection.addProperty("taken", after);
        long steps = (long) (after / move.get("stake").getAsDouble()) - (long) (before / move.get("stake").getAsDouble());
        if (steps > 0) {
            selection.addProperty("line", Store.shiftLine(selection.get("line").getAsDouble(), (int) (-steps * move.get("cents").getAsInt())));
            store.publishMarket(store.marketOf(selection));
        }
    }
}

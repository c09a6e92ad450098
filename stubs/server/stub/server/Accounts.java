// Server stand-in: stands in for the backend's session, account, settings, voluntary-limit,
// cooling-off, PIN, payment-completion and message services. Accounts, PINs and rules come from
// stubs/server/data.json; every change the app makes is kept for the life of the server.
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class Accounts {

    private static final long DAY = 86400000L;

    static void handle(Store store, StubServer.Call c) throws IOException {
        String section = c.seg(0);
        if (section.equals("sessions")) {
            if (c.is("POST", 1)) login(store, c);
            else if (c.is("GET", 2)) session(store, c);
            else if (c.is("DELETE", 2)) logout(store, c);
        } else if (section.equals("messages")) {
            if (c.is("GET", 1)) messages(store, c);
            else if (c.is("POST", 3) && c.seg(2).equals("response")) respond(store, c);
        } else if (section.equals("gateway") && c.method.equals("POST") && c.segs.contains("complete")) {
            completeDeposits(store, c);
        } else if (section.equals("accounts")) {
            JsonObject account = store.accounts.get(c.seg(1));
            String part = c.seg(2);
            if (c.is("POST", 3) && part.equals("emails")) forgottenPin(account, c);
            else if (account == null) c.errors(404, "message", "Account not found");
            else if (c.is("PUT", 2)) resetPin(store, account, c);
            else if (store.sessionAccount(c.token(), c.seg(1)) == null) c.errors(401, "message", "Your session has ended. Please log in again.");
            else if (c.is("GET", 2)) c.json(200, accountJson(account));
            else if (part.equals("settings")) settings(account, c);
            else if (part.equals("voluntaryLimits")) limits(store, account, c);
            else if (c.is("POST", 3) && part.equals("cooling-off-periods")) coolingOff(store, account, c);
        }
    }

    static JsonObject accountJson(JsonObject account) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"accountId", "firstName", "lastName", "nickName", "balance", "undecidedBalance", "irsTicketCount"}) {
            out.add(key, account.get(key));
        }
        return out;
    }

    /** POST sessions: the account, its PIN, its lock and cooling-off state and its second factor decide. */
    private static void login(Store store, StubServer.Call c) throws IOException {
        JsonObject body = c.json();
        JsonObject account = store.accounts.get(str(body, "username").trim());
        if (account == null) {
            c.errors(404, "message", "We could not find an account with that number.");
        } else if (account.get("locked").getAsBoolean()) {
            c.errors(423, "message", "Your account is locked. Please contact customer service.");
        } else if (account.has("coolingOffUntil") && account.get("coolingOffUntil").getAsLong() > System.currentTimeMillis()) {
            c.errors(403, "message", "Your account is in a cooling-off period until " + Store.time(account.get("coolingOffUntil").getAsLong()) + ".");
        } else if (!str(account, "pin").equals(str(body, "password"))) {
            int failed = account.has("failedPins") ? account.get("failedPins").getAsInt() + 1 : 1;
            int left = store.data.get("maxPinAttempts").getAsInt() - failed;
            account.addProperty("failedPins", failed);
            if (left <= 0) {
                account.addProperty("locked", true);
                c.errors(423, "message", "Too many incorrect PINs. Your account is locked. Please contact customer service.");
            } else {
                c.errors(401, "message", "Incorrect account number or PIN. " + left + (left == 1 ? " attempt" : " attempts") + " left.");
            }
        } else if (account.getAsJsonObject("settings").get("multiFactorEnabled").getAsBoolean() && c.header("WHUS-OTP") == null) {
            c.header("WWW-Authenticate", "TOTP");
            c.send(401, null, new byte[0]);
        } else if (account.getAsJsonObject("settings").get("multiFactorEnabled").getAsBoolean() && !str(account, "otp").equals(c.header("WHUS-OTP"))) {
            c.errors(401, "message", "The verification code is not valid.");
        } else {
            account.addProperty("failedPins", 0);
            JsonObject out = new JsonObject();
            out.addProperty("token", store.newSession(str(account, "accountId")));
            c.json(201, out);
        }
    }

    /** GET sessions/{token}: the session's account with its wagering status (log-in and heartbeat). */
    private static void session(Store store, StubServer.Call c) throws IOException {
        JsonObject account = store.sessionAccount(c.seg(1));
        if (account == null) {
            c.errors(401, "message", "Your session has ended. Please log in again.");
            return;
        }
        JsonObject out = accountJson(account);
        out.addProperty("wagerStatus", str(account, "wagerStatus"));
        c.json(200, out);
    }

    private static void logout(Store store, StubServer.Call c) throws IOException {
        if (store.sessions.remove(c.seg(1)) == null) {
            c.errors(404, "message", "Session not found");
        } else {
            c.json(200, new JsonObject());
        }
    }

    private static void forgottenPin(JsonObject account, StubServer.Call c) throws IOException {
        if (account == null) {
            c.error(404, "message", "We could not find an account with that number.");
        } else if (!str(c.json(), "emailType").equals("forgottenPIN")) {
            c.error(400, "message", "Unknown email type.");
        } else {
            String email = str(account, "email");
            c.error(200, "message", "We have emailed your PIN to " + email.charAt(0) + "***" + email.substring(email.indexOf('@')) + ".");
        }
    }

    /** PUT accounts/{id}?token=: a new PIN for the session's own account, within the PIN rules of the config. */
    private static void resetPin(Store store, JsonObject account, StubServer.Call c) throws IOException {
        String pin = str(c.json(), "pin");
        int min = Integer.parseInt(store.property("minPasswordCharacters")), max = Integer.parseInt(store.property("maxPasswordCharacters"));
        String digits = store.property("passwordType").equalsIgnoreCase("numeric") ? "[0-9]" : ".";
        if (account.get("locked").getAsBoolean()) {
            pinAnswer(c, 400, false, "DISABLED", "Account disabled", "Your account is disabled. Please contact customer service.");
        } else if (store.sessionAccount(c.query.get("token"), str(account, "accountId")) == null) {
            pinAnswer(c, 404, false, "INVALID_TOKEN", "Invalid token", "Your session has ended. Please log in again.");
        } else if (!pin.matches(digits + "{" + min + "," + max + "}")) {
            pinAnswer(c, 400, false, "INVALID", "Invalid PIN", "Your PIN must be " + min + " to " + max + (digits.equals(".") ? " characters." : " digits."));
        } else if (pin.equals(str(account, "pin"))) {
            pinAnswer(c, 400, false, "INVALID", "Same PIN", "Your new PIN must differ from the current one.");
        } else {
            account.addProperty("pin", pin);
            pinAnswer(c, 200, true, "OK", "", "Your PIN has been changed.");
        }
    }

    private static void pinAnswer(StubServer.Call c, int code, boolean valid, String status, String cause, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("valid", valid);
        out.addProperty("message", message);
        out.addProperty("status", status);
        out.addProperty("cause", cause);
        c.json(code, out);
    }

    private static void settings(JsonObject account, StubServer.Call c) throws IOException {
        JsonObject settings = account.getAsJsonObject("settings");
        if (c.method.equals("PUT")) {
            JsonObject body = c.json();
            for (String key : new String[] {"multiFactorEnabled", "loginNotificationEnabled"}) {
                if (body.has(key)) settings.addProperty(key, body.get(key).getAsBoolean());
            }
        }
        c.json(200, settings);
    }

    /**
     * GET voluntaryLimits, or POST voluntaryLimits/{type}/{period} {maxValue}. A tighter limit takes
     * effect at once; a looser one (or none, 0) waits limitLoosenHours as a pending limit.
     */
    private static void limits(Store store, JsonObject account, StubServer.Call c) throws IOException {
        JsonObject limits = applyPendingLimits(account);
        if (c.is("POST", 5)) {
            String type = c.seg(3).equals("login-time") ? "loginTime" : c.seg(3), period = c.seg(4);
            JsonObject body = c.json();
            if (!type.matches("deposit|spending|loginTime") || !period.matches(type.equals("loginTime") ? "daily" : "daily|weekly|monthly")) {
                c.errors(400, "message", "There is no " + c.seg(4) + " " + c.seg(3) + " limit.");
                return;
            }
            if (!body.has("maxValue") || body.get("maxValue").getAsLong() < 0) {
                c.errors(400, "message", "The limit must be zero (no limit) or more.");
                return;
            }
            long value = body.get("maxValue").getAsLong(), now = limit(limits, "current", type, period);
            JsonObject pending = slot(limits, "pending", type);
            if (value > 0 && (now == 0 || value < now)) {
                pending.remove(period);
                JsonObject limit = new JsonObject();
                limit.addProperty("maxValue", value);
                slot(limits, "current", type).add(period, limit);
            } else if (value != now) {
                JsonObject limit = new JsonObject();
                limit.addProperty("maxValue", value);
                limit.addProperty("effectiveAt", Store.time(System.currentTimeMillis() + store.data.get("limitLoosenHours").getAsLong() * 3600000L));
                pending.add(period, limit);
            }
        }
        c.json(200, limits);
    }

    static JsonObject applyPendingLimits(JsonObject account) {
        JsonObject limits = account.getAsJsonObject("limits");
        for (String type : new String[] {"deposit", "spending", "loginTime"}) {
            JsonObject pending = slot(limits, "pending", type);
            for (String period : pending.keySet().toArray(new String[0])) {
                JsonObject limit = pending.getAsJsonObject(period);
                if (str(limit, "effectiveAt").compareTo(Store.time(System.currentTimeMillis())) > 0) continue;
                pending.remove(period);
                if (limit.get("maxValue").getAsLong() == 0) slot(limits, "current", type).remove(period);
                else slot(limits, "current", type).add(period, limit);
                limit.remove("effectiveAt");
            }
        }
        return limits;
    }

    private static JsonObject slot(JsonObject limits, String state, String type) {
        JsonObject group = limits.getAsJsonObject(state);
        if (!group.has(type)) group.add(type, new JsonObject());
        return group.getAsJsonObject(type);
    }

    /** The current limit in cents (seconds for login time); 0 when there is none. */
    static long limit(JsonObject limits, String state, String type, String period) {
        JsonObject slot = slot(limits, state, type);
        return slot.has(period) ? slot.getAsJsonObject(period).get("maxValue").getAsLong() : 0;
    }

    /** The first limit of the type that the amount would break, over the last day, week or month of the records. */
    static String brokenLimit(JsonObject account, String type, String records, double amount) {
        JsonObject limits = applyPendingLimits(account);
        String[] periods = {"daily", "weekly", "monthly"};
        long[] spans = {DAY, 7 * DAY, 30 * DAY};
        for (int i = 0; i < periods.length; i++) {
            long max = limit(limits, "current", type, periods[i]);
            double sum = amount;
            if (!account.has(records)) account.add(records, new JsonArray());
            for (JsonElement r : account.getAsJsonArray(records)) {
                JsonObject record = r.getAsJsonObject();
                if (record.get("at").getAsLong() > System.currentTimeMillis() - spans[i]) sum += record.get("amount").getAsDouble();
            }
            if (max > 0 && Math.round(sum * 100) > max) return periods[i];
        }
        return null;
    }

    static void record(JsonObject account, String records, double amount) {
        JsonObject record = new JsonObject();
        record.addProperty("at", System.currentTimeMillis());
        record.addProperty("amount", amount);
        account.getAsJsonArray(records).add(record);
    }

    /** POST cooling-off-periods {duration days}: within the configured days; it ends every session of the account. */
    private static void coolingOff(Store store, JsonObject account, StubServer.Call c) throws IOException {
        JsonObject body = c.json();
        int min = Integer.parseInt(store.property("minCoolingOffDays")), max = Integer.parseInt(store.property("maxCoolingOffDays"));
        int days = body.has("duration") ? body.get("duration").getAsInt() : 0;
        if (days < min || days > max) {
            c.errors(400, "message", "A cooling-off period lasts " + min + " to " + max + " days.");
            return;
        }
        long until = System.currentTimeMillis() + days * DAY;
        account.addProperty("coolingOffUntil", until);
        store.endSessions(str(account, "accountId"));
        JsonObject out = new JsonObject();
        out.addProperty("coolingOffUntil", Store.time(until));
        c.json(200, out);
    }

    /** POST gateway/sightline/deposits/complete: credits the deposits made on the deposit page, within the deposit limits. */
    private static void completeDeposits(Store store, StubServer.Call c) throws IOException {
        JsonObject account = store.sessionAccount(c.token(), c.query.getOrDefault("accountId", ""));
        if (account == null) {
            c.errors(401, "message", "Your session has ended. Please log in again.");
            return;
        }
        double credited = 0, refused = 0;
        JsonArray pending = account.has("pendingDeposits") ? account.getAsJsonArray("pendingDeposits") : new JsonArray();
        for (JsonElement d : pending) {
            double amount = d.getAsDouble();
            if (brokenLimit(account, "deposit", "deposits", amount) != null) {
                refused += amount;
            } else {
                record(account, "deposits", amount);
                credited += amount;
                account.addProperty("balance", account.get("balance").getAsDouble() + amount);
            }
        }
        account.add("pendingDeposits", new JsonArray());
        JsonObject out = new JsonObject();
        out.addProperty("credited", credited);
        out.addProperty("refused", refused);
        out.addProperty("balance", account.get("balance").getAsDouble());
        c.json(200, out);
    }

    /** GET messages: the public notices; with ?accountId= and its session, that account's unanswered messages. */
    private static void messages(Store store, StubServer.Call c) throws IOException {
        String accountId = c.query.get("accountId");
        JsonObject account = accountId == null ? null : store.sessionAccount(c.token(), accountId);
        if (accountId != null && account == null) {
            c.errors(401, "message", "Your session has ended. Please log in again.");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement m : store.data.getAsJsonArray("messages")) {
            if (isFor(m.getAsJsonObject(), account)) {
                JsonObject message = m.getAsJsonObject().deepCopy();
                message.remove("accountIds");
                out.add(message);
            }
        }
        c.json(200, out);
    }

    private static boolean isFor(JsonObject message, JsonObject account) {
        if (account == null) return !message.has("accountIds");
        if (!message.has("accountIds") || !message.getAsJsonArray("accountIds").toString().contains("\"" + str(account, "accountId") + "\"")) return false;
        return !account.has("answered") || !account.getAsJsonArray("answered").toString().contains("\"" + str(message, "id") + "\"");
    }

    /** POST messages/{id}/response {accountId, accepted}: an accepted message is answered and is not shown again. */
    private static void respond(Store store, StubServer.Call c) throws IOException {
        JsonObject body = c.json();
        JsonObject account = store.sessionAccount(c.token(), str(body, "accountId"));
        JsonObject message = null;
        for (JsonElement m : store.data.getAsJsonArray("messages")) {
            if (str(m.getAsJsonObject(), "id").equals(c.seg(1))) message = m.getAsJsonObject();
        }
        if (account == null) {
            c.errors(401, "message", "Your session has ended. Please log in again.");
        } else if (message == null || !isFor(message, account)) {
            c.errors(404, "message", "Message not found");
        } else {
            if (body.get("accepted").getAsBoolean()) {
                if (!account.has("answered")) account.add("answered", new JsonArray());
                account.getAsJsonArray("answered").add(str(message, "id"));
            }
            c.send(204, null, new byte[0]);
        }
    }
}

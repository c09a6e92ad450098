// Server stand-in: stands in for the backend's web pages that the app opens in web views (terms,
// privacy, help and the other config links, the deposit page, the account history) and for its
// images (featured header, team logos), drawn here as plain placeholders.
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

class Pages {

    static void handle(Store store, StubServer.Call c) throws IOException {
        Map<String, String> form = StubServer.Call.form(c.body);
        form.putAll(c.query);
        if (c.seg(0).equals("deposit")) {
            deposit(store, c, form);
        } else if (c.seg(0).equals("history") && c.is("GET", 2)) {
            history(store, c);
        } else if (c.seg(1).equals("feature-header.png")) {
            c.send(200, "image/png", png(640, 240, new Color(0x1B5E20)));
        } else {
            JsonObject page = store.data.getAsJsonObject("pages").getAsJsonObject(c.seg(1));
            if (page == null) {
                c.text(404, "text/html", html("Not found", "There is no such page."));
            } else {
                c.text(200, "text/html", html(str(page, "title"), str(page, "text")));
            }
        }
    }

    /** The deposit page (the "Deposit Funds" link): an amount entered here is credited when the app completes the deposit. */
    private static void deposit(Store store, StubServer.Call c, Map<String, String> form) throws IOException {
        JsonObject account = store.sessionAccount(form.get("TOKEN"), form.getOrDefault("ACCT_ID", ""));
        if (account == null) {
            c.text(401, "text/html", html("Deposit", "Your session has ended. Please log in again."));
            return;
        }
        String amount = form.get("amount");
        if (amount == null) {
            c.text(200, "text/html", html("Deposit", "Balance: $" + Store.money(account.get("balance").getAsDouble())
                    + "<form method=\"post\" action=\"/deposit\"><input type=\"hidden\" name=\"ACCT_ID\" value=\"" + str(account, "accountId")
                    + "\"><input type=\"hidden\" name=\"TOKEN\" value=\"" + form.get("TOKEN") + "\">"
                    + "<input name=\"amount\" inputmode=\"decimal\"><button type=\"submit\">Deposit</button></form>"));
        } else if (!amount.matches("[0-9]+(\\.[0-9]{1,2})?") || Double.parseDouble(amount) <= 0) {
            c.text(400, "text/html", html("Deposit", "Please enter an amount in dollars and cents."));
        } else {
            if (!account.has("pendingDeposits")) account.add("pendingDeposits", new JsonArray());
            account.getAsJsonArray("pendingDeposits").add(Double.parseDouble(amount));
            c.text(200, "text/html", html("Deposit", "Your deposit of $" + Store.money(Double.parseDouble(amount))
                    + " is on its way. <a href=\"whrm://close\">Close</a> to finish."));
        }
    }

    /** GET history/{account}?onlyOpen=0|1: the tickets of the session's account; open ones are undecided. */
    private static void history(Store store, StubServer.Call c) throws IOException {
        JsonObject account = store.sessionAccount(c.token(), c.seg(1));
        if (account == null) {
            c.text(401, "text/html", html("Account history", "Your session has ended. Please log in again."));
            return;
        }
        StringBuilder rows = new StringBuilder("<table><tr><th>Ticket</th><th>Placed</th><th>Bet</th><th>Stake</th><th>Payout</th><th>Status</th></tr>");
        JsonArray tickets = account.has("tickets") ? account.getAsJsonArray("tickets") : new JsonArray();
        for (JsonElement t : tickets) {
            JsonObject ticket = t.getAsJsonObject();
            if ("1".equals(c.query.get("onlyOpen")) && !str(ticket, "result").equals("OPEN")) continue;
            rows.append("<tr><td>").append(str(ticket, "ticketId")).append("</td><td>").append(str(ticket, "ticketedAt"))
                    .append("</td><td>").append(str(ticket, "description")).append("</td><td>$").append(str(ticket, "stake"))
                    .append("</td><td>$").append(str(ticket, "payoff")).append("</td><td>").append(str(ticket, "result")).append("</td></tr>");
        }
        c.text(200, "text/html", html("1".equals(c.query.get("onlyOpen")) ? "Open tickets" : "Account history", rows + "</table>"));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>";
    }

    /** A plain placeholder image: one solid shape in the given colour. */
    static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}

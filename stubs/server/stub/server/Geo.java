// Server stand-in: stands in for the backend's position service (is the device inside the brand's
// state, near its border or outside), the IP-routes check, the sportsbook location and beacon
// service, the registration service, and the VelveTec licence server, which always refuses.
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class Geo {

    private static final double EARTH_METERS = 6371000;

    static void handle(Store store, StubServer.Call c) throws IOException {
        switch (c.seg(0)) {
            case "positions":
                if (c.is("POST", 1)) position(store, c);
                else if (c.is("POST", 2) && c.seg(1).equals("velvetec")) geoPacket(store, c);
                else if (c.is("HEAD", 2)) c.send(store.positionValid(c.seg(1)) ? 204 : 404, null, new byte[0]);
                break;
            case "velvetec":
                // The licence server stand-in: it never issues a licence.
                if (c.method.equals("GET")) c.errors(403, "reason", "No licence is issued: the licence server refuses every request.");
                break;
            case "locations":
                if (c.is("GET", 1)) c.json(200, locations(store, c));
                else if (c.is("GET", 3) && c.seg(1).equals("beacons")) c.json(200, locations(store, c));
                else if (c.is("GET", 4) && c.seg(2).equals("beacons")) beaconRegions(store, c);
                else if (c.is("GET", 4) && c.seg(1).equals("states") && c.seg(3).equals("routes")) routes(store, c);
                break;
            case "registrations":
                if (c.is("POST", 1)) register(store, c);
                else if (c.is("GET", 2)) registrationStatus(store, c);
                break;
            default:
        }
    }

    /** The state of the brand the app names in its User-Agent ("(Brand NV)"), else of the data's brand. */
    private static JsonObject state(Store store, StubServer.Call c) {
        String agent = c.header("User-Agent") == null ? "" : c.header("User-Agent");
        String brand = agent.replaceAll("^.*\\(Brand ([^)]*)\\).*$", "$1");
        JsonObject states = store.data.getAsJsonObject("states");
        return states.has(brand) ? states.getAsJsonObject(brand) : states.getAsJsonObject(str(store.data, "brand"));
    }

    /**
     * POST positions: inside the brand's state and farther than the border zone (plus the fix's
     * accuracy) from its border is valid (201 and a Location to re-check it); within that zone of
     * the border, inside or out, answers 403 with a GPS retune; outside it answers 400.
     */
    private static void position(Store store, StubServer.Call c) throws IOException {
        JsonObject body = c.json(), state = state(store, c);
        double lat, lng, accuracy;
        try {
            lat = Double.parseDouble(str(body, "latitude"));
            lng = Double.parseDouble(str(body, "longitude"));
            accuracy = str(body, "accuracy").isEmpty() ? 0 : Double.parseDouble(str(body, "accuracy"));
        } catch (NumberFormatException e) {
            c.error(400, "message", "Your location is not available. Please turn on location services.");
            return;
        }
        double distance = borderDistance(state.getAsJsonArray("border"), lat, lng);
        double zone = state.get("borderZoneMeters").getAsDouble() + accuracy;
        if (distance > zone) {
            String id = UUID.randomUUID().toString();
            JsonObject position = new JsonObject();
            position.addProperty("accountId", str(body, "customerId"));
            position.addProperty("validUntil", System.currentTimeMillis() + store.data.get("positionValidSeconds").getAsLong() * 1000);
            store.positions.put(id, position);
            c.header("Location", c.base() + "api/v1/positions/" + id);
            c.json(201, new JsonObject());
        } else if (distance > -zone) {
            JsonObject out = new JsonObject();
            out.addProperty("message", "You are close to the " + str(state, "name") + " border. We need a more precise location before you can bet.");
            out.addProperty("timeout", 60);
            out.addProperty("frequency", 5);
            c.json(403, out);
        } else {
            c.error(400, "message", "You appear to be outside " + str(state, "name") + ". Betting is only allowed inside " + str(state, "name") + ".");
        }
    }

    /** Signed distance in meters from the border polygon: positive inside, negative outside. */
    static double borderDistance(JsonArray border, double lat, double lng) {
        boolean inside = false;
        double nearest = Double.MAX_VALUE, cos = Math.cos(Math.toRadians(lat));
        for (int i = 0, j = border.size() - 1; i < border.size(); j = i++) {
            double ay = border.get(i).getAsJsonArray().get(0).getAsDouble(), ax = border.get(i).getAsJsonArray().get(1).getAsDouble();
            double by = border.get(j).getAsJsonArray().get(0).getAsDouble(), bx = border.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((ay > lat) != (by > lat) && lng < (bx - ax) * (lat - ay) / (by - ay) + ax) inside = !inside;
            // Distance to the edge on a local flat projection (x east, y north, in radians of arc).
            double px = (lng - ax) * cos, py = lat - ay, ex = (bx - ax) * cos, ey = by - ay;
            double t = Math.max(0, Math.min(1, (px * ex + py * ey) / (ex * ex + ey * ey)));
            nearest = Math.min(nearest, Math.hypot(px - t * ex, py - t * ey));
        }
        double meters = Math.toRadians(nearest) * EARTH_METERS;
        return inside ? meters : -meters;
    }

    /** POST positions/velvetec {geoPacket}: only packets signed with a licence from the licence server pass, and it issues none. */
    private static void geoPacket(Store store, StubServer.Call c) throws IOException {
        if (store.sessionAccount(c.token()) == null) {
            c.errors(401, "reason", "Your session has ended. Please log in again.");
        } else if (str(c.json(), "geoPacket").isEmpty() || str(c.json(), "geoPacket").equals("null")) {
            c.errors(400, "reason", "No geolocation packet was sent.");
        } else {
            c.errors(422, "reason", "The geolocation packet is not signed with a valid licence.");
        }
    }

    /** GET locations[?lat=&lng=] and locations/beacons/regions: every sportsbook, nearest first when a position is given. */
    private static JsonArray locations(Store store, StubServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement l : store.data.getAsJsonArray("locations")) list.add(l.getAsJsonObject());
        if (c.query.containsKey("lat") && c.query.containsKey("lng")) {
            double lat = Double.parseDouble(c.query.get("lat")), lng = Double.parseDouble(c.query.get("lng"));
            list.sort(Comparator.comparingDouble(l -> meters(lat, lng, l.get("lat").getAsDouble(), l.get("lng").getAsDouble())));
        }
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /** GET locations/{id}/beacons/regions?phone=&lat=&lng=: the sportsbook's beacons, with an error when the phone is not there. */
    private static void beaconRegions(Store store, StubServer.Call c) throws IOException {
        for (JsonElement l : store.data.getAsJsonArray("locations")) {
            JsonObject location = l.getAsJsonObject().deepCopy();
            if (!str(location, "id").equals(c.seg(1))) continue;
            double lat = Double.parseDouble(c.query.getOrDefault("lat", "0")), lng = Double.parseDouble(c.query.getOrDefault("lng", "0"));
            if (meters(lat, lng, location.get("lat").getAsDouble(), location.get("lng").getAsDouble()) > store.data.get("sportsbookRadiusMeters").getAsDouble()) {
                location.addProperty("error", "You need to be at " + str(location, "name") + " to verify your account.");
            }
            c.json(200, location);
            return;
        }
        c.error(404, "error", "No such sportsbook.");
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_METERS * Math.asin(Math.sqrt(a));
    }

    /** GET locations/states/{state}/routes?ip=&api_token=: the IP routes into the state when it is one of the state's networks. */
    private static void routes(Store store, StubServer.Call c) throws IOException {
        JsonObject state = state(store, c);
        if (!store.data.getAsJsonObject("tokens").get("ipRoutes").getAsString().equals(c.query.get("api_token"))) {
            c.error(401, "error", "Invalid api token.");
        } else if (!c.seg(2).equalsIgnoreCase(str(state, "name"))) {
            c.error(404, "error", "No such state.");
        } else {
            boolean valid = false;
            for (JsonElement prefix : state.getAsJsonArray("ipPrefixes")) {
                valid |= c.query.getOrDefault("ip", "-").startsWith(prefix.getAsString());
            }
            JsonObject out = new JsonObject();
            out.addProperty("valid", valid);
            c.json(200, out);
        }
    }

    /** POST registrations: a complete application for a known sportsbook gets an id (202); it is approved when its status is asked. */
    private static void register(Store store, StubServer.Call c) throws IOException {
        JsonObject body = c.json();
        String[] required = {"ssn", "phone", "email", "password", "id.number", "id.firstName", "id.lastName", "id.birthDate",
            "address.streetAddress1", "address.city", "address.state", "address.zipCode", "location.id"};
        for (String field : required) {
            String[] path = field.split("\\.");
            JsonObject holder = path.length == 1 ? body : body.has(path[0]) ? body.getAsJsonObject(path[0]) : null;
            if (str(holder, path[path.length - 1]).isEmpty()) {
                c.error(422, "error", "Please complete your application: " + field + " is missing.");
                return;
            }
        }
        boolean sportsbook = false;
        for (JsonElement l : store.data.getAsJsonArray("locations")) sportsbook |= str(l.getAsJsonObject(), "id").equals(str(body.getAsJsonObject("location"), "id"));
        if (!sportsbook) {
            c.error(400, "error", "Please choose one of our sportsbooks.");
            return;
        }
        List<JsonObject> known = new ArrayList<>(store.accounts.values());
        known.addAll(store.registrations.values());
        for (JsonObject account : known) {
            if (str(account, "email").equalsIgnoreCase(str(body, "email"))) {
                c.error(422, "error", "There is already an account with this email address.");
                return;
            }
        }
        String uuid = UUID.randomUUID().toString();
        body.addProperty("submittedAt", System.currentTimeMillis());
        store.registrations.put(uuid, body);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", uuid);
        c.json(202, out);
    }

    /**
     * GET registrations/{uuid}?api_token=: pending (202) until registrationApprovalSeconds have
     * passed, then applicants under 21 are refused (403) and the others approved (201) with a new
     * account whose PIN is their password.
     */
    private static void registrationStatus(Store store, StubServer.Call c) throws IOException {
        JsonObject registration = store.registrations.get(c.seg(1));
        if (!store.data.getAsJsonObject("tokens").get("registrationStatus").getAsString().equals(c.query.get("api_token"))) {
            c.error(403, "reason", "Invalid api token.");
        } else if (registration == null) {
            c.error(404, "error", "We could not find this application.");
        } else if (System.currentTimeMillis() - registration.get("submittedAt").getAsLong() < store.data.get("registrationApprovalSeconds").getAsLong() * 1000) {
            c.error(202, "response", "Your application is being reviewed.");
        } else {
            LocalDate born;
            try {
                born = LocalDate.parse(str(registration.getAsJsonObject("id"), "birthDate"), DateTimeFormatter.ofPattern("MMddyyyy"));
            } catch (RuntimeException e) {
                c.error(403, "reason", "We could not read your date of birth.");
                return;
            }
            if (born.plusYears(21).isAfter(LocalDate.now())) {
                c.error(403, "reason", "You must be 21 or older to open an account.");
                return;
            }
            if (!registration.has("accountId")) registration.addProperty("accountId", store.newAccount(registration));
            JsonObject out = new JsonObject();
            out.addProperty("response", "Your account has been approved.");
            out.addProperty("aw_id", str(registration, "accountId"));
            c.json(201, out);
        }
    }
}

/*
 * Answers the app's HTTP calls from one JSON document loaded by start(), which also publishes the
 * bound loopback port as the ordering.server system property, so start() must run before the app
 * reads that property; stop() clears it again. Each request runs in the synchronized handle(): the
 * query string and the body (a JSON object or form fields) are merged into one object, a Bearer
 * token is mapped to a userid through accessTokens, and route() picks a handler by path or by the
 * last segment after /api/. Handlers read and change the shared data tree directly. They answer in
 * either the _success/_data/_error shape or the msg/desc shape, with totals and payments in
 * integer cents. A null answer becomes 401, the NOT_FOUND marker 404, and a RuntimeException 400.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the ordering servers the app calls (merchant data, auth, orders, loyalty, user
 * accounts, saved addresses/vehicles/cards, delivery zones, DoorDash estimates). Serves every path on
 * 127.0.0.1 whatever host the app named, from stubs/server/data.json; what requests change is kept in
 * memory while it runs. SMS can't be sent: verification codes are printed to System.out.
 */
public class StandInServer {

    private static final DateTimeFormatter DB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final JsonObject NOT_FOUND = new JsonObject();

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> verifiedNumbers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(JsonObject data) throws IOException {
        this.data = data;
        if (!data.has("devices")) data.add("devices", new JsonArray());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        StandInServer s = new StandInServer(JsonParser.parseString(text).getAsJsonObject());
        s.server.start();
        System.setProperty("ordering.server", "http://127.0.0.1:" + s.server.getAddress().getPort());
        return s;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("ordering.server");
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonElement answer;
        int status = 200;
        try {
            JsonObject req = new JsonObject();
            readForm(req, ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) req.add(e.getKey(), e.getValue());
            } else {
                readForm(req, body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String userid = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
            answer = route(path, path.contains("/api/") ? path.substring(path.lastIndexOf('/') + 1) : "", req, userid);
        } catch (RuntimeException e) {
            answer = fail("Bad request: " + e);
            status = 400;
        }
        if (answer == NOT_FOUND) {
            answer = fail("No such endpoint: " + path);
            status = 404;
        }
        if (answer == null) {
            answer = obj("message", "Unauthorized");
            status = 401;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // routed by path alone: the app's hosts share this server
    private JsonElement route(String path, String api, JsonObject req, String userid) {
        if (path.matches("/business/partner/[^/]+/data")) return merchantData(path.split("/")[3], req);
        if (path.equals("/auth/login")) return login(req);
        if (path.equals("/auth/refresh")) return refresh(req);
        if (path.equals("/order/")) return createOrder(req, userid);
        if (path.matches("/order/[^/]+/pay")) return pay(path.split("/")[2], req, userid);
        if (path.equals("/order/totals")) return totals(req);
        if (path.equals("/order/totals/promo-code")) return promoCode(req);
        if (path.equals("/order/user-offer/validate")) return userOffers(req, userid);
        if (path.equals("/order/loyalty/in-store")) return claimReceipt(req, userid);
        if (path.equals("/doordash/estimate")) return doordashEstimate(req);
        if (api.equals("registerUser")) return registerUser(req);
        if (api.equals("customAppLoginUser")) return appLogin(req);
        if (api.equals("registerDevice")) return registerDevice(req);
        if (api.equals("createTwilioVerificationCode")) return createCode(req);
        if (api.equals("verifyTwilioCode")) return verifyCode(req);
        if (api.equals("updateUser")) return updateUser(req);
        if (api.equals("deregisterUser")) return deregister(req, userid);
        if (api.equals("pullUserMethods")) return legacy(mine("cards", str(req, "userid")));
        if (api.equals("removePaymentMethod")) return removeCard(req, userid);
        if (api.equals("pullUserOrderNameAndNum")) return contactData(req);
        if (api.equals("getAllSavedAddressesForUser")) return legacy(mine("addresses", userid));
        if (api.equals("getAllSavedVehiclesForUser")) return legacy(mine("vehicles", userid));
        if (api.equals("pullDeliveryZones")) return deliveryZones(req);
        if (api.equals("pullCustomLoyaltyRewards")) return loyaltyRewards(req);
        if (api.equals("pullUserNotifications")) return notifications(req);
        if (api.equals("pullOrderHistory")) return orderHistory(req);
        return NOT_FOUND;
    }

    // ---------------------------------------------------------------- merchant and auth

    private JsonElement merchantData(String partnerId, JsonObject req) {
        if (!isPartner(partnerId)) return fail("Unknown partner " + partnerId);
        JsonObject biz = data.getAsJsonObject("merchant").deepCopy();
        biz.remove("partnerId");
        biz.remove("pointsPerDollar");
        for (JsonElement l : biz.getAsJsonArray("locations")) {
            JsonObject loc = l.getAsJsonObject();
            if (str(req, "pullAvoidTimes").equals("true")) loc.add("avoidTimes", avoidTimes(loc));
            loc.remove("avoidSlots");
            loc.remove("taxRate");
            loc.remove("driveMinutes");
        }
        return ok(biz);
    }

    // weekly blocked slots for the next two weeks, plus the times of orders still to come
    private JsonArray avoidTimes(JsonObject loc) {
        JsonArray out = new JsonArray();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement s : loc.getAsJsonArray("avoidSlots")) {
            for (int d = 0; d < 14; d++) {
                LocalDate day = today.plusDays(d);
                if (day.getDayOfWeek().getValue() % 7 == num(s.getAsJsonObject(), "day", -1)) {
                    out.add(obj("avoidTime", day + " " + str(s.getAsJsonObject(), "time")));
                }
            }
        }
        String now = LocalDateTime.now(ZoneOffset.UTC).format(DB_TIME);
        for (JsonObject o : all("orders")) {
            if (str(o, "ntwkid").equals(str(loc, "ntwkid")) && str(o, "scheduledTime").compareTo(now) > 0) {
                out.add(obj("avoidTime", str(o, "scheduledTime")));
            }
        }
        return out;
    }

    private JsonElement login(JsonObject req) {
        if (!isPartner(str(req, "partnerId"))) return null;
        JsonObject u = signIn(str(req, "username"), str(req, "password"));
        return u == null ? null : issueTokens(str(u, "userid"));
    }

    private JsonElement refresh(JsonObject req) {
        String userid = refreshTokens.remove(str(req, "refreshToken"));
        return userid == null || user(userid) == null ? null : issueTokens(userid);
    }

    private JsonObject issueTokens(String userid) {
        String access = "at-" + UUID.randomUUID();
        String refresh = "rt-" + UUID.randomUUID();
        accessTokens.put(access, userid);
        refreshTokens.put(refresh, userid);
        JsonObject res = obj("accessToken", access);
        res.addProperty("refreshToken", refresh);
        return res;
    }

    // ---------------------------------------------------------------- user accounts (legacy "msg"/"desc" API)

    private JsonElement appLogin(JsonObject req) {
        JsonObject u = signIn(str(req, "name"), str(req, "password"));
        return u == null ? legacyError("Invalid username or password.") : withDetail("Signed in.", u);
    }

    private JsonObject withDetail(String desc, JsonObject u) {
        JsonObject res = legacy(desc);
        res.add("userdetail", userDetail(u));
        return res;
    }

    private JsonObject userDetail(JsonObject u) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"userid", "username", "email", "firstName", "lastName", "phone", "phoneValidated", "zipcode", "dob", "gender"}) {
            d.addProperty(k, str(u, k));
        }
        d.addProperty("wallet", num(u, "wallet", 0));
        int newOffers = 0;
        for (JsonObject o : mine("userOffers", str(u, "userid"))) {
            if (o.has("isNew") && o.get("isNew").getAsBoolean()) newOffers++;
        }
        d.addProperty("newOfferCt", newOffers);
        return d;
    }

    private JsonElement registerUser(JsonObject req) {
        if (!isPartner(str(req, "pantherIndy"))) return legacyError("Unknown partner.");
        for (JsonObject u : all("users")) {
            if (str(u, "username").equalsIgnoreCase(str(req, "username"))) return legacyError("That username is already taken.");
            if (str(u, "email").equalsIgnoreCase(str(req, "email"))) return legacyError("An account with that email already exists.");
        }
        if (str(req, "username").isEmpty() || str(req, "password").isEmpty() || str(req, "email").isEmpty()) {
            return legacyError("Username, password and email are required.");
        }
        JsonObject u = obj("userid", nextId("users", "userid", 1001));
        for (String k : new String[]{"username", "password", "email", "zipcode", "dob", "gender"}) u.addProperty(k, str(req, k));
        u.addProperty("firstName", "");
        u.addProperty("lastName", "");
        u.addProperty("phone", str(req, "phoneNumber"));
        u.addProperty("phoneValidated", str(req, "phoneValidated").equals("1") && verifiedNumbers.contains("+1" + str(req, "phoneNumber")) ? "1" : "0");
        u.addProperty("wallet", 0);
        data.getAsJsonArray("users").add(u);
        return withDetail("Registration complete.", u);
    }

    private JsonElement updateUser(JsonObject req) {
        JsonObject u = user(str(req, "userID"));
        if (u == null) return legacyError("Unknown user.");
        if (str(req, "reqPass").equals("1")) {
            if (!str(u, "password").equals(str(req, "oldPassword"))) return legacyError("Current password is incorrect.");
            if (str(req, "password").isEmpty()) return legacyError("New password is empty.");
        }
        for (JsonObject other : all("users")) {
            if (other != u && req.has("email") && str(other, "email").equalsIgnoreCase(str(req, "email"))) {
                return legacyError("That email is already in use.");
            }
        }
        if (str(req, "reqPass").equals("1")) u.addProperty("password", str(req, "password"));
        if (req.has("email")) u.addProperty("email", str(req, "email"));
        if (req.has("zipcode")) u.addProperty("zipcode", str(req, "zipcode"));
        if (req.has("phone")) {
            u.addProperty("phone", str(req, "phone"));
            boolean verified = str(req, "phoneValidated").equals("1") && verifiedNumbers.contains("+1" + str(req, "phone"));
            u.addProperty("phoneValidated", verified ? "1" : "0");
        }
        return withDetail("Profile updated.", u);
    }

    private JsonElement deregister(JsonObject req, String userid) {
        boolean ok = userid != null && userid.equals(str(req, "unicornIndy"));
        if (ok) {
            for (String list : new String[]{"users", "cards", "addresses", "vehicles", "userOffers", "devices", "orders", "notifications"}) {
                data.getAsJsonArray(list).asList().removeIf(e -> str(e.getAsJsonObject(), "userid").equals(userid));
            }
            accessTokens.values().removeIf(userid::equals);
            refreshTokens.values().removeIf(userid::equals);
        }
        return obj("result", ok);
    }

    private JsonElement registerDevice(JsonObject req) {
        if (user(str(req, "userid")) == null) return legacyError("Unknown user.");
        if (str(req, "token").isEmpty()) return legacyError("No device token.");
        JsonArray devices = data.getAsJsonArray("devices");
        devices.asList().removeIf(e -> str(e.getAsJsonObject(), "deviceuuid").equals(str(req, "deviceuuid")));
        devices.add(req);
        return legacy("Device registered.");
    }

    private JsonElement createCode(JsonObject req) {
        String to = str(req, "toNum");
        if (!to.matches("\\+1\\d{10}")) {
            JsonObject res = obj("msg", "error");
            res.addProperty("result", obj("status", "failed").toString());
            return res;
        }
        for (JsonObject u : all("users")) {
            if (str(u, "phoneValidated").equals("1") && ("+1" + str(u, "phone")).equals(to)) return obj("msg", "duplicate");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(to, code);
        System.out.println("[stand-in server] SMS verification code for " + to + ": " + code);
        return verification("pending", to, false);
    }

    private JsonElement verifyCode(JsonObject req) {
        String to = str(req, "verifyNum");
        boolean valid = smsCodes.containsKey(to) && smsCodes.get(to).equals(str(req, "verifyCode"));
        if (valid) {
            smsCodes.remove(to);
            verifiedNumbers.add(to);
        }
        return verification(valid ? "approved" : "pending", to, valid);
    }

    // the SMS service's verification, passed on as a JSON string under "result"
    private static JsonObject verification(String status, String to, boolean valid) {
        JsonObject result = obj("status", status);
        result.addProperty("to", to);
        result.addProperty("valid", valid);
        JsonObject res = obj("msg", "success");
        res.addProperty("result", result.toString());
        return res;
    }

    private JsonElement removeCard(JsonObject req, String userid) {
        boolean removed = data.getAsJsonArray("cards").asList().removeIf(e -> str(e.getAsJsonObject(), "methodID").equals(str(req, "methodID"))
                && str(e.getAsJsonObject(), "userid").equals(userid));
        return removed ? legacy("Payment method removed.") : legacyError("No such payment method.");
    }

    private JsonElement contactData(JsonObject req) {
        JsonObject u = user(str(req, "userid"));
        if (u == null) return legacyError("Unknown user.");
        JsonObject c = obj("orderName", (str(u, "firstName") + " " + str(u, "lastName")).trim());
        if (str(c, "orderName").isEmpty()) c.addProperty("orderName", str(u, "username"));
        c.addProperty("callBackNum", str(u, "phone"));
        c.addProperty("email", str(u, "email"));
        JsonArray desc = new JsonArray();
        desc.add(c);
        return legacy(desc);
    }

    // ---------------------------------------------------------------- lists

    private JsonElement deliveryZones(JsonObject req) {
        List<String> ids = new ArrayList<>();
        for (String id : str(req, "ntwkIDs").replaceAll("[\\[\\]\\s]", "").split(",")) ids.add(id);
        JsonArray out = new JsonArray();
        for (JsonObject z : all("deliveryZones")) if (ids.contains(str(z, "ntwkid"))) out.add(z);
        return legacy(out);
    }

    private JsonElement loyaltyRewards(JsonObject req) {
        if (!isPartner(str(req, "partnerID"))) return legacyError("Unknown partner.");
        return legacy(data.getAsJsonArray("loyaltyRewards"));
    }

    private JsonElement notifications(JsonObject req) {
        JsonArray out = new JsonArray();
        List<JsonObject> list = all("notifications");
        list.sort((a, b) -> str(b, "sentOn").compareTo(str(a, "sentOn")));
        for (JsonObject n : list) {
            if (str(n, "userid").isEmpty() || str(n, "userid").equals(str(req, "userID"))) out.add(n);
        }
        return legacy(out);
    }

    // one flat row per item, modifier and sub-modifier, as OrderHistoryActivity regroups them
    private JsonElement orderHistory(JsonObject req) {
        JsonArray rows = new JsonArray();
        for (JsonObject o : mine("orders", str(req, "userid"))) {
            JsonObject loc = location(str(o, "ntwkid"));
            JsonObject base = new JsonObject();
            for (String k : new String[]{"orderID", "orderDateTime", "orderName", "callBackNum", "ntwkid", "status"}) base.addProperty(k, str(o, k));
            base.addProperty("loc_shortName", loc == null ? "" : str(loc, "name"));
            base.addProperty("businessname", loc == null ? "" : str(loc, "businessName"));
            base.addProperty("businesslocation", loc == null ? "" : str(loc, "address"));
            base.addProperty("hsLocName", "");
            int i = 0;
            for (JsonElement ie : o.getAsJsonArray("items")) {
                JsonObject item = ie.getAsJsonObject();
                String sub = str(o, "orderID") + "-" + (++i);
                rows.add(historyRow(base, item, sub, "0", "", ""));
                int j = 0;
                for (JsonElement me : item.getAsJsonArray("modifiers")) {
                    JsonObject mod = me.getAsJsonObject();
                    JsonArray children = mod.getAsJsonArray("modifiers");
                    String sub2 = children.isEmpty() ? "" : sub + "-" + (++j);
                    rows.add(historyRow(base, mod, sub, "1", sub2, ""));
                    int k = 0;
                    for (JsonElement ce : children) rows.add(historyRow(base, ce.getAsJsonObject(), sub, "1", sub2, sub2 + "-" + (++k)));
                }
            }
        }
        return legacy(rows);
    }

    private JsonObject historyRow(JsonObject base, JsonObject line, String sub, String isModifier, String sub2, String sub3) {
        JsonObject row = base.deepCopy();
        for (String k : new String[]{"item", "menuItemID", "modifierID", "posModID", "price", "quantity", "comment", "priceLevelDesc"}) {
            if (line.has(k)) row.addProperty(k, str(line, k));
        }
        row.addProperty("subOrderID", sub);
        row.addProperty("isModifier", isModifier);
        row.addProperty("subOrderID2", sub2);
        row.addProperty("subOrderID3", sub3);
        return row;
    }

    // ---------------------------------------------------------------- orders, totals, offers

    private JsonElement totals(JsonObject req) {
        JsonObject t = computeTotals(req);
        return t.has("_error") ? fail(str(t, "_error")) : ok(t);
    }

    private JsonElement promoCode(JsonObject req) {
        if (str(req, "promoCode").isEmpty()) return fail("No promo code given");
        return totals(req);
    }

    private JsonObject computeTotals(JsonObject req) {
        JsonObject loc = location(str(req, "locationId"));
        if (loc == null) return obj("_error", "Unknown location");
        int subtotal = subtotal(req);
        int discount = 0;
        if (!str(req, "promoCode").isEmpty()) {
            JsonObject promo = null;
            for (JsonObject p : all("promoCodes")) if (str(p, "code").equalsIgnoreCase(str(req, "promoCode"))) promo = p;
            if (promo == null) return obj("_error", "Promo code " + str(req, "promoCode") + " not found");
            String failed = firstFailed(markers(promo, req, subtotal));
            if (failed != null) return obj("_error", "Promo code " + str(promo, "code") + " cannot be applied: " + failed + ";");
            discount += discountCents(promo, subtotal);
        }
        if (!str(req, "userOfferId").isEmpty()) {
            for (JsonObject o : all("userOffers")) {
                if (str(o, "id").equals(str(req, "userOfferId")) && firstFailed(markers(o, req, subtotal)) == null) {
                    discount += discountCents(o, subtotal);
                }
            }
        }
        discount = Math.min(discount, subtotal);
        int deliveryFee = 0;
        if (orderTypeOf(loc, str(req, "orderTypeId")).equals("delivery")) {
            JsonObject zone = zoneFor(loc, req);
            if (zone == null) return obj("_error", "The delivery address is outside our delivery zones");
            if (subtotal < cents(str(zone, "MinOrder"))) return obj("_error", "Delivery requires a minimum order of $" + str(zone, "MinOrder"));
            deliveryFee = cents(str(zone, "DeliveryFee"));
        }
        int tax = (int) Math.round((subtotal - discount) * loc.get("taxRate").getAsDouble());
        int tip = num(req, "tip", 0);
        JsonObject t = obj("subtotal", subtotal);
        t.addProperty("discount", discount);
        t.addProperty("tax", tax);
        t.addProperty("tip", tip);
        t.addProperty("deliveryFee", deliveryFee);
        t.addProperty("total", subtotal - discount + tax + tip + deliveryFee);
        return t;
    }

    private JsonElement userOffers(JsonObject req, String userid) {
        if (userid == null) return null;
        int subtotal = subtotal(req);
        JsonArray out = new JsonArray();
        for (JsonObject o : mine("userOffers", userid)) {
            JsonObject m = markers(o, req, subtotal);
            JsonObject offer = obj("id", str(o, "id"));
            offer.addProperty("description", str(o, "description"));
            offer.addProperty("isValid", firstFailed(m) == null);
            offer.addProperty("orderType", str(o, "orderType"));
            offer.addProperty("minOrderAmount", num(o, "minOrderAmount", 0));
            offer.addProperty("discount", discountCents(o, subtotal));
            offer.add("validityMarkers", m);
            out.add(offer);
        }
        return out;
    }

    private JsonObject markers(JsonObject rule, JsonObject req, int subtotal) {
        JsonObject loc = location(str(req, "locationId"));
        String wantItem = str(rule, "requiredItem");
        boolean hasItem = wantItem.isEmpty();
        if (req.has("lineItems")) {
            for (JsonElement e : req.getAsJsonArray("lineItems")) hasItem |= lineName(e.getAsJsonObject()).equalsIgnoreCase(wantItem);
        }
        JsonArray locs = rule.getAsJsonArray("locations");
        JsonObject m = obj("item", hasItem);
        m.addProperty("orderType", str(rule, "orderType").isEmpty() || (loc != null && orderTypeOf(loc, str(req, "orderTypeId")).equals(str(rule, "orderType"))));
        m.addProperty("orderMin", subtotal >= num(rule, "minOrderAmount", 0));
        m.addProperty("location", locs.isEmpty() || locs.contains(new JsonPrimitive(str(req, "locationId"))));
        return m;
    }

    private static String firstFailed(JsonObject markers) {
        for (Map.Entry<String, JsonElement> e : markers.entrySet()) if (!e.getValue().getAsBoolean()) return e.getKey();
        return null;
    }

    private static int discountCents(JsonObject rule, int subtotal) {
        int value = num(rule, "value", 0);
        return Math.min(subtotal, str(rule, "type").equals("percent") ? Math.round(subtotal * value / 100f) : value);
    }

    private JsonElement createOrder(JsonObject req, String userid) {
        JsonObject t = computeTotals(req);
        if (t.has("_error")) return fail(str(t, "_error"));
        if (!req.has("lineItems") || req.getAsJsonArray("lineItems").isEmpty()) return fail("The order has no items");
        JsonObject loc = location(str(req, "locationId"));
        String now = LocalDateTime.now(ZoneOffset.UTC).format(DB_TIME);
        // ASAP: now plus prep time, on the next 5-minute mark, as the app's pickup slots are
        LocalDateTime asap = LocalDateTime.now(ZoneOffset.UTC).plusMinutes(num(loc, "prepTime", 0) + 4).truncatedTo(ChronoUnit.MINUTES);
        String scheduled = str(req, "scheduledTime").isEmpty() ? asap.minusMinutes(asap.getMinute() % 5).format(DB_TIME) : str(req, "scheduledTime");
        JsonObject type = orderType(loc, str(req, "orderTypeId"));
        if (type == null) return fail("Unknown order type");
        Instant at = LocalDateTime.parse(scheduled, DB_TIME).toInstant(ZoneOffset.UTC);
        if (!isOpen(type.getAsJsonObject("hourSet").getAsJsonArray("mappings"), at)) return fail("The store is closed at " + scheduled + " UTC");
        JsonObject u = userid == null ? null : user(userid);
        JsonObject order = obj("orderID", nextId("orders", "orderID", 5001));
        order.addProperty("userid", userid == null ? "" : userid);
        order.addProperty("ntwkid", str(loc, "ntwkid"));
        order.addProperty("orderTypeId", str(req, "orderTypeId"));
        order.addProperty("orderDateTime", now);
        order.addProperty("scheduledTime", scheduled);
        order.addProperty("orderName", req.has("orderName") || u == null ? str(req, "orderName") : (str(u, "firstName") + " " + str(u, "lastName")).trim());
        order.addProperty("callBackNum", req.has("callBackNum") || u == null ? str(req, "callBackNum") : str(u, "phone"));
        order.addProperty("status", "open");
        order.addProperty("total", num(t, "total", 0));
        order.addProperty("paid", 0);
        JsonArray items = new JsonArray();
        for (JsonElement e : req.getAsJsonArray("lineItems")) items.add(storedLine(e.getAsJsonObject()));
        order.add("items", items);
        data.getAsJsonArray("orders").add(order);
        t.addProperty("id", str(order, "orderID"));
        t.addProperty("status", "open");
        t.addProperty("scheduledTime", scheduled);
        t.addProperty("balanceDue", num(t, "total", 0));
        return ok(t);
    }

    private JsonObject storedLine(JsonObject line) {
        JsonObject s = obj("item", lineName(line));
        s.addProperty("menuItemID", str(line, "menuItemID").isEmpty() ? str(line, "id") : str(line, "menuItemID"));
        s.addProperty("modifierID", str(line, "modifierID").isEmpty() ? str(line, "id") : str(line, "modifierID"));
        s.addProperty("posModID", str(line, "posModID"));
        s.addProperty("price", String.format(Locale.US, "%.2f", linePrice(line)));
        s.addProperty("quantity", String.valueOf(num(line, "quantity", 1)));
        s.addProperty("comment", str(line, "comment"));
        s.addProperty("priceLevelDesc", str(line, "priceLevelDesc"));
        JsonArray mods = new JsonArray();
        if (line.has("modifiers")) for (JsonElement m : line.getAsJsonArray("modifiers")) mods.add(storedLine(m.getAsJsonObject()));
        s.add("modifiers", mods);
        return s;
    }

    private JsonElement pay(String orderId, JsonObject req, String userid) {
        JsonObject order = null;
        for (JsonObject o : all("orders")) if (str(o, "orderID").equals(orderId)) order = o;
        if (order == null) return fail("Order " + orderId + " not found");
        if (!str(order, "userid").isEmpty() && !str(order, "userid").equals(userid)) return fail("This order belongs to another user");
        if (req.has("methodID") && mine("cards", userid).stream().noneMatch(c -> str(c, "methodID").equals(str(req, "methodID")))) {
            return fail("Payment method not found");
        }
        int due = num(order, "total", 0) - num(order, "paid", 0);
        int amount = req.has("amount") ? num(req, "amount", 0) : due;
        if (due <= 0) return fail("This order is already paid");
        if (amount <= 0 || amount > due) return fail("Amount must be between 1 and " + due + " cents");
        order.addProperty("paid", num(order, "paid", 0) + amount);
        if (amount == due) order.addProperty("status", "paid");
        JsonObject res = obj("id", orderId);
        res.addProperty("amountPaid", amount);
        res.addProperty("balanceDue", due - amount);
        res.addProperty("status", str(order, "status"));
        return ok(res);
    }

    private JsonElement claimReceipt(JsonObject req, String userid) {
        JsonObject u = userid == null ? null : user(userid);
        if (u == null) return fail("Please sign in to claim points.");
        for (JsonObject r : all("inStoreReceipts")) {
            if (str(r, "locationPosId").equals(str(req, "locationPosId")) && str(r, "receiptId").equalsIgnoreCase(str(req, "orderOrPaymentPosId"))) {
                if (!str(r, "claimedBy").isEmpty()) return fail("Points for this receipt have already been claimed.");
                int points = num(r, "total", 0) * num(data.getAsJsonObject("merchant"), "pointsPerDollar", 1) / 100;
                r.addProperty("claimedBy", userid);
                u.addProperty("wallet", num(u, "wallet", 0) + points);
                JsonObject d = obj("earnedPoints", points);
                d.addProperty("balance", num(u, "wallet", 0));
                return ok(d);
            }
        }
        return fail("We couldn't find that receipt at this location.");
    }

    // ---------------------------------------------------------------- DoorDash estimate

    private JsonElement doordashEstimate(JsonObject req) {
        JsonObject loc = location(str(req, "locationId"));
        if (loc == null) return ddError("external_store_id", "Unknown store");
        JsonObject pickup = req.has("pickup_address") ? req.getAsJsonObject("pickup_address") : new JsonObject();
        JsonObject dropoff = req.has("dropoff_address") ? req.getAsJsonObject("dropoff_address") : new JsonObject();
        if (str(pickup, "street").isEmpty() || !str(pickup, "zip_code").matches("\\d{5}")) return ddError("pickup_address", "Pickup address is incomplete");
        if (str(dropoff, "street").isEmpty() || str(dropoff, "city").isEmpty() || !str(dropoff, "zip_code").matches("\\d{5}")) {
            return ddError("dropoff_address", "Dropoff address is incomplete");
        }
        Instant now = Instant.now();
        Duration prep = Duration.ofMinutes(num(loc, "prepTime", 0));
        Duration drive = Duration.ofMinutes(num(loc, "driveMinutes", 20));
        Instant pickupAt;
        if (req.has("pickup_time")) {
            pickupAt = Instant.parse(str(req, "pickup_time")).truncatedTo(ChronoUnit.SECONDS);
            if (pickupAt.isBefore(now.plus(prep).minusSeconds(120))) return ddError("pickup_time", "Pickup time is sooner than the store's prep time");
        } else if (req.has("delivery_time")) {
            pickupAt = Instant.parse(str(req, "delivery_time")).truncatedTo(ChronoUnit.SECONDS).minus(drive);
            if (pickupAt.isBefore(now.plus(prep).minusSeconds(120))) return ddError("delivery_time", "Delivery time is too soon");
        } else {
            pickupAt = now.plus(prep).truncatedTo(ChronoUnit.SECONDS);
        }
        JsonObject dd = null;
        for (JsonElement e : loc.getAsJsonArray("orderTypes")) if (str(e.getAsJsonObject(), "orderType").equals("doordash")) dd = e.getAsJsonObject();
        if (dd == null || !isOpen(dd.getAsJsonObject("hourSet").getAsJsonArray("mappings"), pickupAt)) {
            return ddError(req.has("delivery_time") ? "delivery_time" : "pickup_time", "The store is closed at that time");
        }
        JsonObject est = obj("external_store_id", str(loc, "ntwkid"));
        est.addProperty("pickup_time", pickupAt.toString());
        est.addProperty("delivery_time", pickupAt.plus(drive).toString());
        est.addProperty("order_value", str(req, "order_value"));
        JsonObject res = obj("_success", true);
        res.addProperty("_data", est.toString());
        return res;
    }

    private static JsonObject ddError(String field, String error) {
        JsonObject fe = obj("field", field);
        fe.addProperty("error", error);
        JsonArray list = new JsonArray();
        list.add(fe);
        JsonObject err = obj("code", "validation_error");
        err.add("field_errors", list);
        JsonObject res = obj("_success", false);
        res.addProperty("_error", err.toString());
        return res;
    }

    // weekly UTC periods: dayStart/startUTC to dayCutoff/cutoffUTC, weekday 0 = Sunday
    private static boolean isOpen(JsonArray mappings, Instant at) {
        LocalDateTime t = LocalDateTime.ofInstant(at, ZoneOffset.UTC);
        for (JsonElement e : mappings) {
            JsonObject m = e.getAsJsonObject();
            for (int back = 0; back < 7; back++) {
                LocalDate day = t.toLocalDate().minusDays(back);
                if (day.getDayOfWeek().getValue() % 7 != num(m, "dayStart", -1)) continue;
                LocalDateTime start = day.atTime(LocalTime.parse(str(m, "startUTC")));
                LocalDateTime end = day.plusDays((num(m, "dayCutoff", 0) - num(m, "dayStart", 0) + 7) % 7).atTime(LocalTime.parse(str(m, "cutoffUTC")));
                if (!end.isAfter(start)) end = end.plusDays(1);
                if (!t.isBefore(start) && t.isBefore(end)) return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private static int lineCents(JsonObject line) {
        int unit = (int) Math.round(linePrice(line) * 100);
        if (line.has("modifiers")) for (JsonElement m : line.getAsJsonArray("modifiers")) unit += lineCents(m.getAsJsonObject());
        return unit * num(line, "quantity", 1);
    }

    // line items carry their unit price in dollars, as price_per_unit (or price)
    private static double linePrice(JsonObject line) {
        String p = line.has("price_per_unit") ? str(line, "price_per_unit") : str(line, "price");
        return p.isEmpty() ? 0 : Double.parseDouble(p);
    }

    private static String lineName(JsonObject line) {
        return line.has("name") ? str(line, "name") : str(line, "item");
    }

    private static int cents(String dollars) {
        return dollars.isEmpty() ? 0 : (int) Math.round(Double.parseDouble(dollars) * 100);
    }

    private static JsonObject orderType(JsonObject loc, String dbID) {
        for (JsonElement e : loc.getAsJsonArray("orderTypes")) if (str(e.getAsJsonObject(), "dbID").equals(dbID)) return e.getAsJsonObject();
        return null;
    }

    private static String orderTypeOf(JsonObject loc, String dbID) {
        return str(orderType(loc, dbID), "orderType");
    }

    private JsonObject zoneFor(JsonObject loc, JsonObject req) {
        String zip = req.has("deliveryAddress") ? str(req.getAsJsonObject("deliveryAddress"), "zip") : str(req, "zip");
        for (JsonObject z : all("deliveryZones")) {
            if (str(z, "ntwkid").equals(str(loc, "ntwkid")) && (zip.isEmpty() || List.of(str(z, "zipCodes").split(",")).contains(zip))) return z;
        }
        return null;
    }

    private static int subtotal(JsonObject req) {
        int subtotal = 0;
        if (req.has("lineItems")) for (JsonElement e : req.getAsJsonArray("lineItems")) subtotal += lineCents(e.getAsJsonObject());
        return subtotal;
    }

    private boolean isPartner(String partnerId) {
        return str(data.getAsJsonObject("merchant"), "partnerId").equals(partnerId);
    }

    private JsonObject signIn(String username, String password) {
        for (JsonObject u : all("users")) {
            if (str(u, "username").equalsIgnoreCase(username) && str(u, "password").equals(password)) return u;
        }
        return null;
    }

    private String nextId(String list, String key, int first) {
        int next = first;
        for (JsonObject o : all(list)) next = Math.max(next, num(o, key, 0) + 1);
        return String.valueOf(next);
    }

    private JsonObject location(String ntwkid) {
        for (JsonElement l : data.getAsJsonObject("merchant").getAsJsonArray("locations")) {
            if (str(l.getAsJsonObject(), "ntwkid").equals(ntwkid)) return l.getAsJsonObject();
        }
        return null;
    }

    private JsonObject user(String userid) {
        for (JsonObject u : all("users")) if (str(u, "userid").equals(userid)) return u;
        return null;
    }

    private List<JsonObject> all(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> mine(String list, String userid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(list)) if (userid != null && str(o, "userid").equals(userid)) out.add(o);
        return out;
    }

    private static JsonObject legacy(String desc) {
        JsonObject res = obj("msg", "success");
        res.addProperty("desc", desc);
        return res;
    }

    private static JsonObject legacy(Iterable<?> desc) {
        JsonArray arr = new JsonArray();
        for (Object o : desc) arr.add((JsonElement) o);
        JsonObject res = obj("msg", "success");
        res.add("desc", arr);
        return res;
    }

    private static JsonObject legacyError(String desc) {
        JsonObject res = obj("msg", "error");
        res.addProperty("desc", desc);
        return res;
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject res = obj("_success", true);
        res.add("_data", d);
        return res;
    }

    private static JsonObject fail(String error) {
        JsonObject res = obj("_success", false);
        res.addProperty("_error", error);
        return res;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        try {
            return str(o, key).isEmpty() ? def : (int) Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static void readForm(JsonObject into, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}

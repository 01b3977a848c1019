/*
 * Stand-in for the app's own servers, which can't be had here: the account API
 * (/emp/u/mobile.do), the earnings commands (/?cmd=apm-N), the channel feeds (/rss/NAME.xml) and
 * the offer images (/img/). It keeps accounts, sessions, points and videos in memory, starting
 * from stubs/data/app/app.json and feeds.json.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AppServer {

    /** The secret the app signs its video-watched reports with. */
    static final String VIDEO_SECRET = "YOUR_API_SECRET";
    static final String SESSION_COOKIE = "__urqm";

    private final StandInServer server;
    private final File dir;
    private final Gson gson = new Gson();
    private final JsonObject meter;
    private final JsonArray offers;
    private final JsonArray next;
    private final JsonObject feeds;
    /** Accounts by e-mail, in the shape of app.json's "accounts". */
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** Live sessions: token to e-mail. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Videos handed out by apm-6: id to e-mail. */
    private final Map<Integer, String> videos = new HashMap<>();
    public int enabledComponents;
    private int nextMemberId = 1000;
    private int nextVideoId = 500;

    AppServer(StandInServer server, File dir) throws IOException {
        this.server = server;
        this.dir = dir;
        JsonObject data = new JsonParser().parse(StandInServer.file(dir, "app.json")).getAsJsonObject();
        meter = data.getAsJsonObject("meter");
        offers = data.getAsJsonArray("offers");
        next = data.getAsJsonArray("next");
        enabledComponents = data.get("enabled_components").getAsInt();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            register(account.getAsJsonObject());
        }
        feeds = new JsonParser().parse(StandInServer.file(dir, "feeds.json")).getAsJsonObject();
        server.route("/emp/u/mobile.do", this::emp);
        server.route("/rss/", this::feed);
        server.route("/img/", this::image);
        server.route("/", this::earnings);
    }

    /** The stored account of that e-mail, or null. */
    public synchronized JsonObject account(String email) {
        return accounts.get(email);
    }

    private JsonObject register(JsonObject account) {
        account.addProperty("pmid", "P" + nextMemberId);
        account.addProperty("mmid", nextMemberId++);
        account.addProperty("hashpass", md5(account.get("password").getAsString()));
        for (String key : new String[]{"current_count", "videos_today"}) {
            if (!account.has(key)) {
                account.addProperty(key, 0);
            }
        }
        accounts.put(account.get("email").getAsString(), account);
        return account;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 400);
        reply.addProperty("error", message);
        reply.addProperty("errorCode", code);
        reply.addProperty("message", message);
        reply.addProperty("logged_in", false);
        return reply;
    }

    private void json(HttpExchange exchange, JsonObject reply) throws IOException {
        StandInServer.send(exchange, 200, "application/json", gson.toJson(reply));
    }

    /** The account of a live session token, or null. */
    private JsonObject session(String token) {
        String email = token == null ? null : sessions.get(token);
        return email == null ? null : accounts.get(email);
    }

    private String cookieToken(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    return cookie.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private JsonObject points(JsonObject account) {
        return account.getAsJsonObject("points");
    }

    /** The member's details as link and lookup answer them. */
    private JsonObject member(JsonObject account, String token) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        for (String key : new String[]{"pmid", "mmid", "hashpass", "email", "fname", "lname", "gender", "canRedeem", "current_count"}) {
            reply.add(key, account.get(key));
        }
        reply.add("dob", account.get("dob"));
        reply.add("address", account.get("address"));
        reply.add("points", points(account));
        reply.add("availablePointBalance", points(account).get("available"));
        reply.addProperty("canRAF", true);
        reply.addProperty("to_win", toWin(account));
        reply.add("award_amount", meter.get("award_amount"));
        reply.add("daily_video_limit", meter.get("daily_video_limit"));
        reply.addProperty("bonus", false);
        reply.addProperty("logged_in", token != null);
        if (token != null) {
            reply.addProperty("arr", token);
        }
        return reply;
    }

    /** Videos to watch for an award, or 0 once today's limit is reached. */
    private int toWin(JsonObject account) {
        return account.get("videos_today").getAsInt() >= meter.get("daily_video_limit").getAsInt()
                ? 0 : meter.get("to_win").getAsInt();
    }

    private void addTransaction(JsonObject account, String description, String action, int points) {
        JsonObject transaction = new JsonObject();
        transaction.addProperty("description", description);
        transaction.addProperty("action", action);
        transaction.addProperty("points", points);
        transaction.addProperty("date", now());
        transaction.add("pendtill", null);
        account.getAsJsonArray("transactions").add(transaction);
    }

    private JsonObject offer(String cell) {
        for (JsonArray list : new JsonArray[]{offers, next}) {
            for (JsonElement offer : list) {
                if (offer.getAsJsonObject().get("cell").getAsString().equals(cell)) {
                    return offer.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private synchronized void emp(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String action = String.valueOf(p.get("action"));
        JsonObject account = session(p.get("arr"));
        if (account != null && !account.get("pmid").getAsString().equals(p.get("pmid"))) {
            account = null;
        }
        switch (action) {
            case "signup": {
                if (accounts.containsKey(p.get("email"))) {
                    json(exchange, error(3, "Account exists"));
                    return;
                }
                JsonObject created = new JsonObject();
                created.addProperty("email", p.get("email"));
                created.addProperty("password", p.get("password"));
                created.addProperty("fname", "");
                created.addProperty("lname", "");
                created.addProperty("gender", "u");
                created.add("dob", gson.toJsonTree(Map.of("year", "", "month", "", "day", "")));
                created.add("address", gson.toJsonTree(Map.of("postalCode", "", "city", "", "state", "")));
                created.add("points", gson.toJsonTree(Map.of("available", 0, "pending", 0, "lifetime", 0, "redeemed", 0)));
                created.addProperty("canRedeem", true);
                created.addProperty("switched", false);
                created.add("transactions", new JsonArray());
                json(exchange, member(register(created), null));
                return;
            }
            case "link": {
                JsonObject found = accounts.get(p.get("email"));
                if (found == null || !found.get("password").getAsString().equals(p.get("password"))) {
                    json(exchange, error(301, "Invalid e-mail or password"));
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(token, p.get("email"));
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/");
                json(exchange, member(found, token));
                return;
            }
            default:
                break;
        }
        if (account == null) {
            json(exchange, error(2, "Not logged in"));
            return;
        }
        switch (action) {
            case "userstatus":
            case "lookup":
                json(exchange, member(account, p.get("arr")));
                return;
            case "account": {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.add("points", points(account));
                reply.add("history", new JsonArray());
                reply.add("transactions", account.get("transactions"));
                json(exchange, reply);
                return;
            }
            case "redemption": {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", 200);
                reply.add("offers", offers);
                reply.add("next", next);
                json(exchange, reply);
                return;
            }
            case "mobilelogin":
            case "redeem":
                if (!account.get("hashpass").getAsString().equals(p.get("password"))) {
                    json(exchange, error(301, "Invalid e-mail or password"));
                } else if (action.equals("mobilelogin")) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("status", 200);
                    json(exchange, reply);
                } else {
                    redeem(exchange, account, p.get("cellid"));
                }
                return;
            default:
                json(exchange, error(7, "Unknown action"));
        }
    }

    private void redeem(HttpExchange exchange, JsonObject account, String cell) throws IOException {
        JsonObject offer = offer(cell);
        if (offer == null) {
            json(exchange, error(2, "Unknown offer"));
            return;
        }
        int cost = offer.get("points").getAsInt();
        JsonObject points = points(account);
        if (points.get("available").getAsInt() < cost) {
            JsonObject reply = error(505, "insufficient points");
            reply.addProperty("status", "400");
            json(exchange, reply);
            return;
        }
        points.addProperty("available", points.get("available").getAsInt() - cost);
        points.addProperty("redeemed", points.get("redeemed").getAsInt() + cost);
        addTransaction(account, "Redeemed " + offer.get("name").getAsString(), "redeem", -cost);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "200");
        reply.addProperty("action", "redeem");
        reply.addProperty("date", now());
        reply.add("availablePointBalance", points.get("available"));
        reply.add("hashpass", account.get("hashpass"));
        json(exchange, reply);
    }

    private synchronized void earnings(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        String cmd = p.get("cmd");
        JsonObject cookieAccount = session(cookieToken(exchange));
        if (cmd == null) {
            offerSite(exchange, cookieAccount);
            return;
        }
        JsonObject reply = new JsonObject();
        switch (cmd) {
            case "apm-54":
                reply.addProperty("switched", cookieAccount != null && cookieAccount.get("switched").getAsBoolean());
                break;
            case "apm-2":
                reply.addProperty("status", sessions.remove(cookieToken(exchange)) != null ? "200" : "400");
                break;
            case "apm-6":
            case "apm-7": {
                JsonObject account = session(p.get("arr"));
                if (account == null || !account.get("mmid").getAsString().equals(p.get("mypointsid"))) {
                    reply.addProperty("status", 400);
                    reply.addProperty("message", "User not logged in");
                    reply.addProperty("logged_in", false);
                } else if (cmd.equals("apm-6")) {
                    int id = nextVideoId++;
                    videos.put(id, account.get("email").getAsString());
                    reply = meter(account);
                    reply.addProperty("video_id", id);
                    reply.addProperty("offset", System.currentTimeMillis() - Long.parseLong(p.get("starttime")));
                } else {
                    reply = watched(account, p);
                }
                break;
            }
            case "components":
                reply.addProperty("status", 200);
                reply.addProperty("message", "ok");
                reply.addProperty("enabled_components", enabledComponents);
                break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "unknown command");
                return;
        }
        json(exchange, reply);
    }

    private JsonObject meter(JsonObject account) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "ok");
        reply.addProperty("logged_in", true);
        reply.addProperty("to_win", toWin(account));
        reply.add("current_count", account.get("current_count"));
        reply.add("daily_video_limit", meter.get("daily_video_limit"));
        reply.add("award_amount", meter.get("award_amount"));
        reply.addProperty("bonus", false);
        reply.addProperty("was_in_bonus", false);
        reply.addProperty("bonus_today", 0);
        return reply;
    }

    /** apm-7: a signed report of a watched video moves the meter, and a full meter pays the award. */
    private JsonObject watched(JsonObject account, Map<String, String> p) {
        JsonObject points = points(account);
        String id = p.get("videoid");
        boolean known = id != null && account.get("email").getAsString().equals(videos.remove(Integer.valueOf(id)));
        if (!known || !md5(id + VIDEO_SECRET + p.get("reqtime")).equals(p.get("sig"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 400);
            reply.addProperty("message", "Invalid video report");
            reply.add("current_swagbucks", points.get("available"));
            return reply;
        }
        boolean winner = false;
        if (toWin(account) > 0) {
            account.addProperty("videos_today", account.get("videos_today").getAsInt() + 1);
            int count = account.get("current_count").getAsInt() + 1;
            if (count >= meter.get("to_win").getAsInt()) {
                int award = meter.get("award_amount").getAsInt();
                points.addProperty("available", points.get("available").getAsInt() + award);
                points.addProperty("lifetime", points.get("lifetime").getAsInt() + award);
                addTransaction(account, "Video award", "earn", award);
                winner = true;
                count = 0;
            }
            account.addProperty("current_count", count);
        }
        JsonObject reply = meter(account);
        reply.addProperty("is_winner", winner);
        reply.addProperty("show_meter", 1);
        reply.add("current_swagbucks", points.get("available"));
        reply.add("sb_today", account.get("videos_today"));
        return reply;
    }

    /** The offer site's page: the offers, greeting the member whose session cookie it gets. */
    private void offerSite(HttpExchange exchange, JsonObject account) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Offers</title></head>"
                + "<body style=\"font-family: sans-serif\"><h2>");
        page.append(account == null ? "Offers" : "Offers for " + account.get("email").getAsString()).append("</h2><ul>");
        for (JsonElement offer : offers) {
            page.append("<li>").append(offer.getAsJsonObject().get("name").getAsString()).append(" - ")
                    .append(offer.getAsJsonObject().get("points").getAsInt()).append(" points</li>");
        }
        StandInServer.send(exchange, 200, "text/html", page.append("</ul></body></html>").toString());
    }

    /** /rss/NAME.xml: the channel's items from feeds.json, their media on this server. */
    private void feed(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll("^/rss/|\\.xml$", "");
        if (!feeds.has(name)) {
            StandInServer.send(exchange, 404, "text/plain", "no such feed");
            return;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>" + name + "</title>\n");
        int i = 0;
        for (JsonElement element : feeds.getAsJsonArray(name)) {
            JsonObject item = element.getAsJsonObject();
            String media = server.base + "/media/" + name + "-" + (++i);
            rss.append("<item><title>").append(item.get("title").getAsString()).append("</title>")
                    .append("<link>").append(media).append("</link>")
                    .append("<description>").append(item.get("description").getAsString()).append("</description>")
                    .append("<media:thumbnail url=\"").append(server.base).append("/img/thumb.png\"/>")
                    .append("<media:player url=\"").append(media).append(".mp4\"/></item>\n");
        }
        StandInServer.send(exchange, 200, "application/rss+xml", rss.append("</channel></rss>\n").toString());
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(dir, exchange.getRequestURI().getPath().substring(1));
        if (!file.isFile()) {
            StandInServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] png = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
    }
}

/*
 * Stand-in for the survey panel server that volley/Config_URL names, which can't be reached here.
 * It binds 127.0.0.1 only, serves the panel's endpoints under /mobile_panels/ from the panelists
 * seeded below, signs its own HS256 JWTs, and keeps every change (registrations, push tokens,
 * cash-outs and their points) in memory while it runs.
 * Run alone: java panelserver.PanelServer PORT (see README.md).
 */
package panelserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes every request under the prefix by its remaining path through the synchronized handle
 * method, so the panelist and method maps are read and changed under one lock, and the panelist
 * accessor shares that lock. A client first posts JSON credentials to api-token-auth/ and gets a
 * token whose signature uses a key drawn fresh at each start, so tokens from an earlier run are
 * rejected. Each later call sends it as "JWT <token>"; authenticate returns null for a bad
 * signature, a token past its exp an hour after issue, or an unknown username, and every endpoint
 * except android_login_api/ then answers 401. That registration endpoint only creates an account
 * on a POST without a valid token, and shows a prefilled form otherwise. A cash-out is refused for
 * an unknown method or too few points; otherwise it deducts the points and records a Pending
 * entry. Any RuntimeException in handling, such as a missing JSON field, becomes a 400 "Malformed
 * request." reply.
 */
public class PanelServer {
    private static final String PREFIX = "/mobile_panels/";
    private static final long TOKEN_SECONDS = 3600;

    /** One panelist's account, points and history. */
    public static class Panelist {
        final String password;
        final String name;
        final String email;
        int points;
        final List<Map<String, String>> offeredSurveys = new ArrayList<>();
        final List<Map<String, String>> surveyHistory = new ArrayList<>();
        public final List<Map<String, String>> cashOutHistory = new ArrayList<>();
        /** Push token by device id. */
        public final Map<String, String> pushTokens = new HashMap<>();

        Panelist(String password, String name, String email, int points) {
            this.password = password;
            this.name = name;
            this.email = email;
            this.points = points;
        }
    }

    /** A cash-out method: what it is called, its label and description, and the points it pays out. */
    private static class CashOutMethod {
        final String name;
        final String text;
        final String info;
        final int points;

        CashOutMethod(String name, String text, String info, int points) {
            this.name = name;
            this.text = text;
            this.info = info;
            this.points = points;
        }
    }

    private final Map<String, Panelist> panelists = new LinkedHashMap<>();
    private final Map<String, CashOutMethod> methods = new LinkedHashMap<>();
    private final byte[] key = new byte[32];
    private final Gson gson = new Gson();
    private final HttpServer server;

    private PanelServer(int port) throws IOException {
        new SecureRandom().nextBytes(key);
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Starts a server on the given port, 0 for any free one. */
    public static PanelServer start(int port) throws IOException {
        return new PanelServer(port);
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = start(Integer.parseInt(args[0]));
        System.out.println("Panel stand-in at " + panel.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Panelist panelist(String username) {
        return panelists.get(username);
    }

    private void seed() {
        addMethod(new CashOutMethod("paypal", "PayPal $10", "1000 points, paid to your PayPal email", 1000));
        addMethod(new CashOutMethod("gift_card", "Gift card $5", "500 points, sent as an e-gift card", 500));

        Panelist alice = new Panelist("alice-pass", "Alice Moreno", "alice@example.com", 2500);
        alice.offeredSurveys.add(row("name", "Grocery Habits", "incentive", "150", "url", "https://surveys.example.com/s/1001"));
        alice.offeredSurveys.add(row("name", "Travel Plans", "incentive", "300", "url", "https://surveys.example.com/s/1002"));
        alice.surveyHistory.add(row("transaction_name", "Coffee Preferences", "amt", "200", "date_created", "2026-10-02", "status_name", "Approved"));
        alice.surveyHistory.add(row("transaction_name", "Streaming Services", "amt", "150", "date_created", "2026-11-14", "status_name", "Pending"));
        alice.cashOutHistory.add(row("type_name", "PayPal $10", "date", "2026-09-01", "status_name", "Paid"));
        panelists.put("alice", alice);

        Panelist bob = new Panelist("bob-pass", "Bob Okafor", "bob@example.com", 0);
        bob.offeredSurveys.add(row("name", "Phone Usage", "incentive", "100", "url", "https://surveys.example.com/s/2001"));
        panelists.put("bob", bob);

        Panelist carol = new Panelist("carol-pass", "Carol Lindqvist", "carol@example.com", 1800);
        carol.surveyHistory.add(row("transaction_name", "Home Energy", "amt", "400", "date_created", "2026-08-21", "status_name", "Approved"));
        panelists.put("carol", carol);
    }

    private void addMethod(CashOutMethod method) {
        methods.put(method.name, method);
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (endpoint.equals("api-token-auth/")) {
                JsonObject credentials = JsonParser.parseString(body).getAsJsonObject();
                Panelist panelist = panelists.get(credentials.get("username").getAsString());
                if (panelist == null || !panelist.password.equals(credentials.get("password").getAsString())) {
                    sendJson(exchange, 400, Map.of("non_field_errors", List.of("Unable to log in with provided credentials.")));
                } else {
                    sendJson(exchange, 200, Map.of("token", sign(credentials.get("username").getAsString())));
                }
                return;
            }
            Panelist panelist = authenticate(exchange);
            if (endpoint.equals("android_login_api/")) {
                register(exchange, panelist, body);
                return;
            }
            if (panelist == null) {
                sendJson(exchange, 401, Map.of("detail", "Authentication credentials were not provided or are invalid."));
                return;
            }
            JsonObject json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            switch (endpoint) {
                case "handle_push_token/":
                    String pushToken = json.get("push_token").getAsString();
                    String deviceId = json.has("device_id") ? json.get("device_id").getAsString() : "";
                    panelist.pushTokens.put(deviceId, pushToken);
                    sendJson(exchange, 200, Map.of("platform", json.get("platform").getAsString(), "push_token", pushToken));
                    break;
                case "get_cash_out_options/":
                    List<Map<String, String>> options = new ArrayList<>();
                    for (CashOutMethod method : methods.values()) {
                        options.add(row("name", method.name, "info", method.info, "text", method.text));
                    }
                    sendJson(exchange, 200, Map.of("cash_out_options", options));
                    break;
                case "panelist_process_cashout/":
                    CashOutMethod method = methods.get(json.get("selected_method").getAsString());
                    if (method == null) {
                        sendJson(exchange, 400, Map.of("detail", "That cash out method is not offered."));
                    } else if (panelist.points < method.points) {
                        sendJson(exchange, 400, Map.of("detail", "Not enough points for this cash out."));
                    } else {
                        panelist.points -= method.points;
                        panelist.cashOutHistory.add(row("type_name", method.text, "date", LocalDate.now().toString(), "status_name", "Pending"));
                        sendJson(exchange, 200, Map.of("points", panelist.points));
                    }
                    break;
                case "panelist_history/":
                    sendJson(exchange, 200, Map.of("survey_history", panelist.surveyHistory, "cash_out_history", panelist.cashOutHistory));
                    break;
                case "panelist_available_surveys/":
                    sendJson(exchange, 200, Map.of("available_surveys", panelist.offeredSurveys));
                    break;
                case "panelist_points/":
                    sendJson(exchange, 200, Map.of("points", panelist.points));
                    break;
                case "panelist_contact_info/":
                    sendHtml(exchange, 200, "<h1>Contact information</h1><p>Name: " + escape(panelist.name)
                            + "</p><p>Email: " + escape(panelist.email) + "</p>");
                    break;
                default:
                    sendJson(exchange, 404, Map.of("detail", "Not found."));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, Map.of("detail", "Malformed request."));
        }
    }

    /** The registration page: a form that creates a panelist, filled in for one who is signed in. */
    private void register(HttpExchange exchange, Panelist signedIn, String body) throws IOException {
        if (exchange.getRequestMethod().equals("POST") && signedIn == null) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String username = form.getOrDefault("username", "");
            if (username.isBlank() || form.getOrDefault("password", "").isEmpty() || panelists.containsKey(username)) {
                sendHtml(exchange, 400, "<p>That username is taken or a field is missing.</p>");
                return;
            }
            panelists.put(username, new Panelist(form.get("password"), form.getOrDefault("name", ""), form.getOrDefault("email", ""), 0));
            sendHtml(exchange, 200, "<p>Your account was created. Log in with it in the app.</p>");
            return;
        }
        String name = signedIn == null ? "" : escape(signedIn.name);
        String email = signedIn == null ? "" : escape(signedIn.email);
        sendHtml(exchange, 200, "<h1>Registration</h1><form method=\"post\">"
                + (signedIn == null ? "<input name=\"username\"><input name=\"password\" type=\"password\">" : "")
                + "<input name=\"name\" value=\"" + name + "\"><input name=\"email\" value=\"" + email + "\">"
                + "<button>Save</button></form>");
    }

    private String sign(String username) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("username", username);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + TOKEN_SECONDS);
        String unsigned = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + encode(payload.toString());
        return unsigned + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(unsigned));
    }

    /** The panelist whose valid, unexpired token this request carries, or null. */
    private Panelist authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("JWT ")) return null;
        String[] parts = header.substring(4).split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, hmac(parts[0] + "." + parts[1]))) return null;
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) return null;
            return panelists.get(payload.get("username").getAsString());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", gson.toJson(body));
    }

    private void sendHtml(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

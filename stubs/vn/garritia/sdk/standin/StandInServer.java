/*
 * Stand-in for the SDK's servers, which cannot be reached here: the account (identity) and payment
 * APIs of VSService, the token refresh AuthInterceptor calls, event tracking (TrackingApi) and the
 * control centre (ConfigApi). An in-memory HTTP server on a free loopback port; the SDK calls it
 * when the system property vs.server is set to baseUrl(). A request is matched by the end of its
 * path, whatever base-URL path comes before. Every answer is HTTP 200 with the JSON envelope the
 * SDK's models read, computed from the request and the state kept here: users, tokens with expiry,
 * codes (readable with code(), standing in for the mail or SMS), captchas, social identities
 * (a Google or Facebook token is the identity), packages and transactions.
 */
package vn.garritia.sdk.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class StandInServer {
    /** Token lifetimes in seconds; shorten them to reach the SDK's refresh path. */
    public long accessSeconds = 3600, refreshSeconds = 86400;
    /** Settings the app's control centre sets, over the defaults settings answers (e.g. trackingAppsflyer). */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** The app's latest version; check-version-force-update reports any other version as older. */
    public volatile String latestVersion = "";
    public volatile boolean forceUpgrade;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<String> log = new ArrayList<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final List<JsonObject> announcements = new ArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> packages = new ArrayList<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();

    private interface Handler { Object on(Req r) throws Exception; }

    private record Token(User user, long until) { }

    /** Failure answer: status false with this error_code and message. */
    private static final class Err extends RuntimeException {
        final int code;
        Err(int code, String message) { super(message); this.code = code; }
    }

    private static final class Social {
        String type, email = "", fullname = "";
        boolean connected;
        transient String token = "";
        Social(String type) { this.type = type; }
    }

    /** Field names are the profile's JSON keys; transient fields stay on the server. */
    private static final class User {
        String _id, username, email = "", full_name = "", dob = "", address = "", phone_number = "",
                indentity_card_number = "", country_code = "", region = "", language = "", avatar = "",
                valid_status = "ACTIVE", socialEmail = "";
        boolean is_sign_up, is_default_pw, is_quick_play, is_email_verified, is_phone_verified, is_bill_verified;
        float balance;
        long point;
        List<Social> socialInfo = List.of(new Social("GOOGLE"), new Social("FACEBOOK"));
        transient String password = "", device_id = "";
        transient boolean locked;

        Social social(String type) {
            return socialInfo.stream().filter(s -> s.type.equals(type)).findFirst()
                    .orElseThrow(() -> new Err(1, "Unknown social type " + type));
        }
    }

    private final class Req {
        final HttpExchange x;
        final JsonObject in = new JsonObject(), out = new JsonObject();

        Req(HttpExchange x) throws IOException {
            this.x = x;
            form(x.getRequestURI().getRawQuery());
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> in.add(e.getKey(), e.getValue()));
            else if (h("Content-Type").contains("form-urlencoded")) form(body);
        }

        void form(String s) {
            if (s != null && !s.isEmpty()) for (String p : s.split("&")) {
                String[] kv = p.split("=", 2);
                in.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        String s(String key) {
            JsonElement e = in.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String h(String name) {
            String v = x.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String bearer() { return h("Authorization").replaceFirst("^Bearer ?", ""); }

        /** The email, else the phone number, the request is about. */
        String to() { return s("email").isEmpty() ? s("phone_number") : s("email"); }

        /** The user of the access token; an unknown or expired token answers 401. */
        User me() {
            Token t = access.get(bearer());
            if (t == null || t.until < System.currentTimeMillis()) throw new Err(401, "Unauthorized");
            if (t.user.locked) throw new Err(3, "Account locked");
            return t.user;
        }
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);

        on("POST register", r -> {
            String email = r.s("email");
            if (email.isEmpty() || find(email) != null) throw new Err(409, "Email already registered");
            User u = newUser();
            u.email = u.username = email;
            u.password = r.s("password");
            u.is_sign_up = true;
            send(email);
            return obj("_id", u._id, "email", email);
        });
        on("POST verify", r -> {
            User u = known(r);
            check(r.s("email"), r.s("code"));
            u.is_email_verified = true;
            return null;
        });
        on("POST resend-verify-code", r -> send(known(r).email));
        on("POST login", r -> {
            User u = find(r.s("email"));
            if (u == null || u.password.isEmpty() || !u.password.equals(r.s("password"))) throw new Err(1, "Wrong account or password");
            if (!u.is_email_verified) {
                r.out.add("data", obj("email", u.email));
                throw new Err(4, "Email not verified");
            }
            return enter(u, null);
        });
        on("POST play-now", r -> enter(first(u -> u.is_quick_play && u.device_id.equals(r.s("device_id"))), u -> {
            u.is_quick_play = u.is_default_pw = true;
            u.device_id = r.s("device_id");
        }));
        on("POST sign-in-social", r -> {
            String type = r.s("type"), token = r.s("token");
            if (token.isEmpty()) throw new Err(1, "Missing token");
            return enter(first(u -> u.social(type).connected && u.social(type).token.equals(token)), u -> {
                u.is_default_pw = true;
                link(u.social(type), token);
            });
        });
        on("POST v1/auth/refresh-token", r -> {
            Token t = refresh.remove(r.h("refresh-token"));
            if (t == null || t.until < System.currentTimeMillis()) throw new Err(401, "Refresh token invalid");
            access.remove(r.bearer());
            return tokens(t.user, "REFRESH");
        });
        on("GET user-profile", Req::me);
        on("POST log-out", r -> {
            r.me();
            access.remove(r.bearer());
            refresh.remove(r.h("refresh_token"));
            return null;
        });
        on("POST forgot-password", r -> send(known(r).email));
        on("POST auth-change-pass", r -> {
            User u = known(r);
            check(u.email, r.s("code"));
            Object subs = subs(u);
            u.password = r.s("password");
            u.is_default_pw = false;
            u.is_email_verified = true;
            return subs;
        });
        on("POST unlock-account", r -> send(known(r).email));
        on("POST verify-unlock-acc", r -> {
            User u = known(r);
            check(u.email, r.s("code"));
            Object subs = subs(u);
            u.locked = false;
            u.is_email_verified = true;
            return subs;
        });
        on("GET settings", r -> {
            JsonObject o = obj("clientId", r.s("client_id"), "app", r.s("client_id"), "appName", r.s("client_id"), "ageClassification", 0);
            for (String k : "allowBasicLogin allowLoginPlayFast showRegisterForm allowGoogleLogin allowFacebookLogin allowAuthenEmail allowAuthenPhone".split(" ")) o.addProperty(k, true);
            for (String k : ("allowAppleLogin isVihubEnabled showPlayerUpdate checkAgeOnLogin trackingAppsflyer trackingFirebase trackingForbiddenWords showCommitEnough18 "
                    + "showCheckAgreeTAndCAndPP showRequestAdvancedAccount updateInvoiceInfomation showWarningAgeAndPlayTime showLinkCSKH showLinkMiniGame").split(" ")) o.addProperty(k, false);
            for (String k : "appLogo companyCode onesignalAppId warningMessage urlCheckAgreeTAndCAndPP urlRequestCloseAccount urlLinkCSKH urlLinkMiniGame".split(" ")) o.addProperty(k, "");
            settings.forEach((k, v) -> o.add(k, gson.toJsonTree(v)));
            return o;
        });
        on("POST check-password", r -> r.me().password.equals(r.s("password")));
        on("POST change-password", r -> {
            User u = r.me();
            if (!u.password.equals(r.s("old_password"))) throw new Err(1, "Wrong password");
            u.password = r.s("new_password");
            u.is_default_pw = false;
            return null;
        });
        on("POST update-account", r -> {
            User u = r.me();
            User other = find(r.s("email"));
            if (other != null && other != u) throw new Err(409, "Email already used");
            otp(r, r.to());
            bind(r, u);
            u.is_sign_up = true;
            return null;
        });
        on("POST account-verify-otp", r -> {
            User u = r.me();
            otp(r, r.to());
            bind(r, u);
            return null;
        });
        on("POST account-renewal-billing", r -> {
            User u = r.me();
            String to = r.s("email").isEmpty() ? u.email : r.s("email");
            if (to.isEmpty()) throw new Err(1, "Email required");
            otp(r, to);
            bind(r, u);
            put(r, u, "full_name", "address", "indentity_card_number");
            u.is_sign_up = u.is_bill_verified = true;
            return null;
        });
        on("POST update-profile", r -> {
            User u = r.me();
            String phone = r.s("phone_number");
            if (!phone.isEmpty() && !(u.is_phone_verified && phone.equals(u.phone_number))) {
                if (first(o -> o != u && phone.equals(o.phone_number)) != null) throw new Err(409, "Phone number already used");
                otp(r, phone);
                bind(r, u);
            }
            put(r, u, "full_name", "dob");
            return null;
        });
        on("POST update-optional-profile", r -> put(r, r.me(), "language", "avatar"));
        on("POST upload-file", r -> {
            String path = "uploads/" + r.me()._id + "/" + UUID.randomUUID();
            return obj("uploadedPath", path, "uploadedUrl", baseUrl() + "/" + path);
        });
        on("GET check-block-account", r -> !r.me().is_default_pw);
        on("POST block-account", r -> {
            User u = r.me();
            if (!u.is_default_pw && !u.password.equals(r.s("password"))) throw new Err(15, "Wrong password");
            u.locked = true;
            u.valid_status = "BLOCKED";
            access.values().removeIf(t -> t.user == u);
            refresh.values().removeIf(t -> t.user == u);
            return null;
        });
        on("GET captcha", r -> {
            String id = UUID.randomUUID().toString(), answer = code();
            codes.put(id, answer);
            codes.put("captcha", answer);
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"160\" height=\"60\"><text x=\"16\" y=\"42\" font-size=\"32\">" + answer + "</text></svg>";
            return obj("captcha", "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes(StandardCharsets.UTF_8)), "captchaId", id, "captchaVal", "");
        });
        on("POST verify-captcha", r -> codes.remove(r.s("captchaId"), r.s("captcha")));
        on("POST link-social", r -> {
            User u = r.me();
            String type = r.s("type"), token = r.s("token");
            if (token.isEmpty()) throw new Err(1, "Missing token");
            if (first(o -> o != u && o.social(type).connected && o.social(type).token.equals(token)) != null) throw new Err(409, "Linked to another account");
            return link(u.social(type), token);
        });
        on("POST unlink-social", r -> {
            Social s = r.me().social(r.s("type"));
            if (!s.connected) throw new Err(404, "Not linked");
            s.connected = false;
            s.token = "";
            return s.type;
        });
        on("POST check-version-force-update", r -> {
            boolean older = !latestVersion.isEmpty() && !latestVersion.equals(r.s("version"));
            return obj("thereIsNewVersion", older, "isForceUpgrade", older && forceUpgrade, "url", older ? baseUrl() + "/download/" + r.s("platform") + "/" + latestVersion : "",
                    "platform", r.s("platform"), "minVersion", r.s("version"), "maxVersion", older ? latestVersion : r.s("version"));
        });
        // No translation engine here: the text comes back tagged with the target language.
        on("GET translate", r -> obj("originalText", r.s("text"), "translatedText", "[" + r.s("targetLang") + "] " + r.s("text"), "sourceLanguage", "", "targetLanguage", r.s("targetLang")));
        on("GET announcement", r -> announcements);
        on("POST active-gift-code", r -> {
            if (r.s("giftcode").isEmpty()) throw new Err(1, "Gift code required");
            return null;
        });
        on("POST top-up-vi-xu", r -> baseUrl() + "/top-up/" + r.me()._id + "?package_code=" + r.s("package_code"));
        on("GET iap-packages", r -> packages);
        on("POST top-up-game", r -> {
            String id = transaction(r);
            r.out.addProperty("transaction_id", id);
            r.out.addProperty("transurl", baseUrl() + "/top-up/" + id);
            return null;
        });
        on("POST create-transaction", r -> obj("transaction_id", transaction(r), "product_id", r.s("product_id"), "price", r.in.get("price"), "currency", r.s("currency")));
        on("POST payment-ipn", r -> {
            r.me();
            JsonObject t = transactions.get(r.s("transaction_id"));
            if (t == null) throw new Err(404, "Unknown transaction");
            t.addProperty("paid", true);
            t.addProperty("purchaseToken", r.s("purchaseToken"));
            t.addProperty("orderId", r.s("orderId"));
            return null;
        });
        on("POST v1/tracking", r -> null);
        on("GET sdk-mode", r -> obj("clientId", r.s("clientId"), "version", r.s("version"), "platform", r.s("platform"), "sdkMode", "PROD"));
    }

    /** Starts a server on a free loopback port. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts a server on this loopback port (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    /** The value for the system property vs.server, e.g. http://127.0.0.1:41234. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to this email address or phone number ("captcha": the last captcha's answer). */
    public synchronized String code(String to) {
        return codes.get(to);
    }

    /** Each request so far as "METHOD /path". */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The fields (query, form or JSON body) of each request whose path ends with /path, oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> l = new ArrayList<>();
        received.forEach((line, in) -> { if (line.endsWith("/" + path)) l.addAll(in); });
        return l;
    }

    /** An announcement the announcement list shows. */
    public synchronized void addAnnouncement(String title, String content) {
        announcements.add(obj("id", "A" + (announcements.size() + 1), "title", title, "content", content,
                "publishedDate", java.time.Instant.now().toString(), "category", obj("id", "C1", "name", "news")));
    }

    /** A registered user whose email is verified. */
    public synchronized void addUser(String email, String password) {
        User u = newUser();
        u.email = u.username = email;
        u.password = password;
        u.is_sign_up = u.is_email_verified = true;
    }

    /** Locks the account of this email, as the operator would: login answers 2, its tokens 3. */
    public synchronized void lock(String email) {
        find(email).locked = true;
    }

    /** A package iap-packages lists. */
    public synchronized void addPackage(String code, String name, String productId, double price, String currency) {
        packages.add(obj("code", code, "name", name, "productId", productId, "price", price, "currency", currency));
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        String line = x.getRequestMethod() + " " + x.getRequestURI().getPath();
        log.add(line);
        System.out.println("[stand-in] " + line);
        JsonObject out = new JsonObject();
        try {
            Req r = new Req(x);
            received.computeIfAbsent(line, k -> new ArrayList<>()).add(r.in);
            out = r.out;
            Handler h = routes.entrySet().stream()
                    .filter(e -> line.startsWith(e.getKey().split(" ")[0] + " ") && line.endsWith("/" + e.getKey().split(" ")[1]))
                    .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new Err(404, "No such path"));
            Object data = h.on(r);
            out.add("data", gson.toJsonTree(data));
            envelope(out, true, 0, "");
        } catch (Err e) {
            envelope(out, false, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            envelope(out, false, 500, e.toString());
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** Most models read error_message; transaction, package and top-up replies read message. */
    private static void envelope(JsonObject out, boolean status, int code, String message) {
        out.addProperty("status", status);
        out.addProperty("error_code", code);
        out.addProperty("error_message", message);
        out.addProperty("message", message);
    }

    private void on(String route, Handler h) {
        routes.put(route, h);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private User newUser() {
        User u = new User();
        u._id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        u.username = "user" + (users.size() + 1);
        users.add(u);
        return u;
    }

    private User first(Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    /** The user with this email or username. */
    private User find(String name) {
        return name.isEmpty() ? null : first(u -> name.equals(u.email) || name.equals(u.username));
    }

    /** The user named by the request's email, or 404. */
    private User known(Req r) {
        User u = find(r.s("email"));
        if (u == null) throw new Err(404, "Account not found");
        return u;
    }

    /** Logs in the user found, or a new one set up by make; tokens, method REGISTER for a new user. */
    private Object enter(User u, Consumer<User> make) {
        boolean created = u == null;
        if (created) make.accept(u = newUser());
        if (u.locked) throw new Err(2, "Account locked");
        return tokens(u, created ? "REGISTER" : "LOGIN");
    }

    private JsonObject tokens(User u, String method) {
        String a = UUID.randomUUID().toString(), f = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        access.put(a, new Token(u, now + accessSeconds * 1000));
        refresh.put(f, new Token(u, now + refreshSeconds * 1000));
        return obj("access_token", a, "refresh_token", f, "expires_in", accessSeconds, "refresh_expires_in", refreshSeconds,
                "token_type", "Bearer", "method", method, "email", u.email, "username", u.username);
    }

    private String code() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Sends a new code to an email address or phone number. */
    private Object send(String to) {
        String code = code();
        codes.put(to, code);
        System.out.println("[stand-in] code for " + to + ": " + code);
        return null;
    }

    /** Consumes the code sent to this address, or fails. */
    private void check(String to, String code) {
        if (!codes.remove(to, code)) throw new Err(1, "Wrong code");
    }

    /** Without otp: sends one and answers 20; with otp: checks it. */
    private void otp(Req r, String to) {
        if (r.s("otp").isEmpty()) {
            send(to);
            throw new Err(20, "OTP sent to " + to);
        }
        check(to, r.s("otp"));
    }

    /** Sets the verified email or phone number, and the password, the request carries. */
    private void bind(Req r, User u) {
        if (!r.s("email").isEmpty()) { u.email = r.s("email"); u.is_email_verified = true; }
        if (!r.s("phone_number").isEmpty()) { u.phone_number = r.s("phone_number"); u.is_phone_verified = true; }
        if (!r.s("password").isEmpty()) { u.password = r.s("password"); u.is_default_pw = false; }
    }

    /** Copies the given request keys present into the user's profile fields. */
    private Object put(Req r, User u, String... keys) throws ReflectiveOperationException {
        for (String k : keys) if (r.in.has(k)) User.class.getDeclaredField(k).set(u, r.s(k));
        return null;
    }

    private Social link(Social s, String token) {
        s.connected = true;
        s.token = token;
        return s;
    }

    /** The account's states before a change: its valid status and what is verified. */
    private Object subs(User u) {
        List<String> l = new ArrayList<>(List.of(u.valid_status));
        if (u.is_email_verified) l.add("EMAIL_VERIFIED");
        if (u.is_phone_verified) l.add("PHONE_VERIFIED");
        return obj("sub_valid_status", l);
    }

    /** Stores a transaction of the token's user from the request; returns its id. */
    private String transaction(Req r) {
        JsonObject t = r.in.deepCopy();
        String id = "T" + (transactions.size() + 1) + "-" + r.me()._id;
        t.addProperty("transaction_id", id);
        t.addProperty("paid", false);
        transactions.put(id, t);
        return id;
    }
}

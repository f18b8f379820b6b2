/*
 * Stand-in for the product's backend, the CAPI (REST under /api/v4), as the SDK's requests use it: users and tokens,
 * password resets, phone codes, features, ping, venues and tiles, futures (202 + Location), tabs and their events,
 * offers, promotions, referrals, rewards, shared content, card verifications, issuers, device logs, deep links,
 * feedback and messages. It works from its own in-memory data, seeded from capi-data.json beside it. Its own
 * endpoints under /standin/ play the hosts around it: the merchant's point of sale adds items to an open tab, and the
 * SMS and mail it "sends" can be read back. Errors are answered the way CapiRequest maps them.
 */
package com.elvitro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class CapiStandIn implements HttpHandler {
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_PAYING = 1;
    public static final int STATUS_PAID = 2;
    public static final int STATUS_CANCELED = 3;
    /** How long a future takes before its answer is ready, and the Refresh it advises (seconds). */
    static final long FUTURE_DELAY_MILLIS = 300;
    private static final String FUTURE_REFRESH = "0.3";
    private static final int PAGE_SIZE = 20;
    private static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);

    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final JsonObject mData;
    private final String mCurrency;
    private final Map<Long, JsonObject> mVenues = new LinkedHashMap<>();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private final Map<String, String> mPhoneCodes = new HashMap<>();
    private final Map<String, String> mResetCodes = new HashMap<>();
    private final List<String[]> mSms = new ArrayList<>();
    private final List<String[]> mMail = new ArrayList<>();
    private final Map<String, TabState> mTabs = new LinkedHashMap<>();
    private final Map<String, Res> mFutures = new HashMap<>();
    private final Map<String, String> mCardTokens = new HashMap<>();
    private final Set<String> mVerifiedCards = new HashSet<>();
    private final List<JsonObject> mReferrals = new ArrayList<>();
    private final List<JsonObject> mFeedback = new ArrayList<>();
    private final Map<String, List<JsonElement>> mDeviceLogs = new HashMap<>();
    private final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "capi-standin-futures");
        t.setDaemon(true);
        return t;
    });
    private BiConsumer<String, String> mSmsListener;
    private String mMinimumVersion;
    private final Map<String, Res> mAnswers = new HashMap<>();
    private long mNextUserId = 1;
    private long mNextId = 1;

    CapiStandIn() {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = CapiStandIn.class.getResourceAsStream("capi-data.json")) {
            mData = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mCurrency = mData.get("currency").getAsString();
        for (JsonElement v : mData.getAsJsonArray("venues")) {
            mVenues.put(v.getAsJsonObject().get("id").getAsLong(), v.getAsJsonObject());
        }
    }

    // ---------------------------------------------------------------- the stand-in's own API (tests, start command)

    /** The SMS texts sent to a number, oldest first. */
    public synchronized List<String> smsTo(String number) {
        List<String> texts = new ArrayList<>();
        for (String[] sms : mSms) {
            if (sms[0].equals(number)) {
                texts.add(sms[1]);
            }
        }
        return texts;
    }

    /** The last code sent by SMS to a number (verification or password reset), or null. */
    public synchronized String lastCodeSentTo(String number) {
        List<String> texts = smsTo(number);
        if (texts.isEmpty()) {
            return null;
        }
        Matcher m = Pattern.compile("(\\d{6})").matcher(texts.get(texts.size() - 1));
        return m.find() ? m.group(1) : null;
    }

    public synchronized void setSmsListener(BiConsumer<String, String> listener) {
        mSmsListener = listener;
    }

    /** Clients whose version is below this one are told UPDATE_REQUIRED by ping; null lifts it. */
    public synchronized void setMinimumVersion(String version) {
        mMinimumVersion = version;
    }

    /** Requests to the path (after /api/v4, e.g. "/features/") get this status and JSON body; a null body lifts it. */
    public synchronized void setAnswer(String path, int status, String json) {
        if (json == null) mAnswers.remove(path);
        else mAnswers.put(path, new Res(status, JsonParser.parseString(json)));
    }

    /** The point of sale: adds an item to an open tab (by key, code or native id). Returns the tab's key. */
    public synchronized String addItem(String tabRef, String description, String price, int quantity) {
        TabState tab = findTab(tabRef);
        if (tab == null || tab.closed != null) {
            throw new IllegalStateException("no open tab " + tabRef);
        }
        tab.items.add(new Object[]{description, new BigDecimal(price).setScale(2, RoundingMode.HALF_UP), quantity});
        return tab.key;
    }

    /** The number of items the point of sale has rung up on a tab (by key, code or native id); 0 for none or no such tab. */
    synchronized int itemCount(String tabRef) {
        TabState tab = findTab(tabRef);
        return tab == null ? 0 : tab.items.size();
    }

    /** Card tokens issued by the Heartland stand-in; a verification that names one marks the card verified. */
    synchronized void cardTokenized(String token, String pan) {
        mCardTokens.put(token, sha256(pan));
    }

    // ---------------------------------------------------------------- for the Newcleus stand-in (same process)

    /** The user an access token was issued to, or null. */
    public synchronized Long userForToken(String token) {
        return token == null ? null : mTokens.get(token);
    }

    /** Null for a venue this backend does not list as a Newcleus venue, else whether its point of sale is online. */
    synchronized Boolean venueOnline(String venueId) {
        JsonObject venue = mVenues.get(parseLong(venueId));
        return venue == null || !venue.get("newcleus").getAsBoolean() ? null : venue.get("online").getAsBoolean();
    }

    /** The venue's point of sale opens a tab for the user; returns its code, native id and key. */
    synchronized String[] openTab(String venueId, long userId) {
        TabState tab = new TabState();
        tab.venueId = parseLong(venueId);
        tab.code = code(5, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        tab.nativeId = tab.code;
        tab.checkNumber = 1000 + mNextId++;
        tab.party.add(userId);
        mTabs.put(tab.key, tab);
        return new String[]{tab.code, tab.nativeId, tab.key};
    }

    /** A tab as the point of sale sees it: status, closed, item count, balance due; null when unknown. */
    public synchronized Object[] tabState(String venueId, String key, String code, long userId) {
        TabState tab = key != null ? mTabs.get(key) : null;
        if (tab == null && code != null) {
            tab = findTab(parseLong(venueId), code, null, null);
        }
        if (tab == null || tab.venueId != parseLong(venueId) || !tab.party.contains(userId)) {
            return null;
        }
        return new Object[]{tab.status, tab.closed != null, tab.items.size(), amounts(tab)[5]};
    }

    /** The auth codes of the payments the backend recorded on a tab from its paid events, oldest first. */
    public synchronized List<String> authCodes(String key) {
        List<String> codes = new ArrayList<>();
        for (JsonObject pay : mTabs.containsKey(key) ? mTabs.get(key).payments : Collections.<JsonObject>emptyList()) {
            codes.add(pay.get("auth_code").isJsonNull() ? null : pay.get("auth_code").getAsString());
        }
        return codes;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String base;
        User user;
        List<String> bearers = new ArrayList<>();
        Map<String, String> headers = new HashMap<>();

        JsonObject obj() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        String s(String key) {
            JsonElement e = obj().get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        boolean has(String param) {
            return query.containsKey(param);
        }
    }

    static final class Res {
        int status;
        JsonElement json;
        byte[] raw;
        String type = "application/json";
        Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, JsonElement json) {
            this.status = status;
            this.json = json;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "https://" + (host == null ? StandIns.HOST : host);
            r.path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    r.query.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
                }
            }
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
                if (h.getKey().equalsIgnoreCase("Authorization")) {
                    for (String v : h.getValue()) {
                        if (v.trim().startsWith("Bearer")) {
                            r.bearers.add(v.trim().substring(6).trim());
                        }
                    }
                }
            }
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0) {
                r.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            }
            synchronized (this) {
                for (String token : r.bearers) {
                    if (r.user == null && mTokens.containsKey(token)) {
                        r.user = mUsers.get(mTokens.get(token));
                    }
                }
                res = route(r);
            }
        } catch (RuntimeException e) {
            res = error(400, "MALFORMED_REQUEST", 1501);
        }
        byte[] body = res.raw != null ? res.raw : res.json == null ? new byte[0]
                : res.json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", res.type);
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Res route(Req r) {
        String p = r.path.startsWith("/api/v4") ? r.path.substring(7) : r.path;
        boolean get = r.method.equals("GET"), post = r.method.equals("POST");
        Matcher m;
        if (mAnswers.containsKey(p)) return mAnswers.get(p);
        // open to anyone (the client id and secret travel in headers)
        if (post && p.equals("/tokens/rave/")) return token(r);
        if (post && p.equals("/users/rave/")) return register(r);
        if (post && p.equals("/password-resets/")) return passwordReset(r);
        if (post && p.equals("/ping/")) return ping(r);
        if (get && p.equals("/features/")) return new Res(200, mData.get("features"));
        if (get && p.equals("/venues/")) return venues(r);
        if (get && (m = match("/venues/(\\d+)/?", p)) != null) return venue(r, Long.parseLong(m.group(1)));
        if (get && p.equals("/tiles/")) return tiles(r);
        if ((m = match("/futures/([\\w-]+)/", p)) != null) return futureResult(r, m.group(1));
        if (get && p.equals("/payments/issuers/")) return issuers(r);
        if (get && (m = match("/payments/issuers/([\\w-]+)/assets.zip", p)) != null) return issuerZip(m.group(1));
        if (get && (m = match("/assets/images/([\\w-]+)\\.png", p)) != null) return png(m.group(1));
        if (get && (m = match("/users/(\\d+)/photo.png", p)) != null) return photo(Long.parseLong(m.group(1)));
        if (get && (m = match("/promotions/shared-content/([\\w-]+)/", p)) != null) return sharedContent(r, m.group(1));
        if (post && p.equals("/deep-links/")) return deepLink(r);
        if (post && p.matches("/(beacons|metrics)/device-logs/")) return deviceLog(r, p);
        if (p.startsWith("/standin/")) return standIn(r, p);
        if (post && p.equals("/phone-numbers/")) return phoneNumber(r);
        // a signed-in user from here on
        if (r.user == null) return error(403, "NOT_AUTHENTICATED", 1203);
        if (p.equals("/users/current/")) return get ? new Res(200, profile(r, r.user)) : post ? updateUser(r) : notFound();
        if (r.method.equals("PUT") && (m = match("/users/rave/(\\d+)/", p)) != null) return raveSid(r, Long.parseLong(m.group(1)));
        if (get && (m = match("/users/(\\d+)/emails/", p)) != null) return emails(r, Long.parseLong(m.group(1)));
        if (get && p.equals("/tabs/")) return tabs(r);
        if (post && p.equals("/tabs/device-logs/")) return tabEvent(r);
        if (get && (m = match("/tabs/([^/]+)/", p)) != null) return tabDetails(r, m.group(1));
        if (get && (m = match("/tabs/([^/]+)/shared-content/", p)) != null) return tabSharedContent(r, m.group(1));
        if (post && p.equals("/offers/redemptions/")) return redeem(r);
        if (post && p.equals("/payments/verifications/")) return verification(r);
        if (post && p.equals("/payments/device-logs/")) return deviceLog(r, p);
        if (post && p.equals("/promotions/")) return myPromotion(r);
        if (get && p.equals("/promotions/")) return page(r, promotionHistory(r));
        if (post && p.equals("/promotions/referrals/")) return referral(r);
        if (get && p.equals("/rewards/progress/")) return page(r, rewards(r));
        if (post && p.equals("/feedback/")) return feedback(r);
        if (get && p.equals("/messages/")) return page(r, messages(r));
        return notFound();
    }

    // ---------------------------------------------------------------- users, tokens, codes

    static final class User {
        long id;
        JsonObject profile = new JsonObject();
        String password;
        String facebookToken;
        String googleToken;
        String raveSid;
        String referralCode;
        byte[] photo;
        Set<Long> redeemedOffers = new HashSet<>();
    }

    private Res register(Req r) {
        String username = r.s("username"), number = digits(r.s("number"));
        String fb = r.s("facebook_access_token"), google = r.s("google_access_token");
        if (username == null || username.isEmpty()) return error(400, "USERNAME_REQUIRED", 1501);
        if (findUser(username) != null || (number != null && findUser(number) != null)) return error(400, "USERNAME_TAKEN", 1503);
        if (fb == null && google == null && (r.s("password") == null || r.s("password").length() < 6)) {
            return error(400, "INVALID_PASSWORD", 1501);
        }
        User u = new User();
        u.id = mNextUserId++;
        u.password = r.s("password");
        u.facebookToken = fb;
        u.googleToken = google;
        u.raveSid = r.s("rave_sid");
        u.referralCode = code(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        u.profile.addProperty("username", username);
        u.profile.addProperty("first_name", r.s("first_name"));
        u.profile.addProperty("last_name", r.s("last_name"));
        u.profile.addProperty("phone_number", number);
        u.profile.add("phone_number_verified", JsonNull.INSTANCE);
        u.profile.addProperty("preferred_tip", "20");
        u.profile.addProperty("joined", iso(System.currentTimeMillis()));
        mUsers.put(u.id, u);
        Res res = new Res(201, profile(r, u));
        res.json.getAsJsonObject().addProperty("account_id", u.id);
        return res;
    }

    private Res token(Req r) {
        String login = r.s("username") != null ? r.s("username") : digits(r.s("phone_number"));
        String fb = r.s("facebook_access_token"), google = r.s("google_access_token");
        User u;
        if (fb != null || google != null) {
            u = null;
            for (User c : mUsers.values()) {
                if ((fb != null && fb.equals(c.facebookToken)) || (google != null && google.equals(c.googleToken))) u = c;
            }
            // else the backend asks the provider whose account the token is: the user with its e-mail
            String[] account = fb != null ? FacebookStandIn.user(fb) : GoogleStandIn.user(google);
            if (u == null && account != null) u = findUser(account[2]);
            if (u == null && (fb == null ? google : fb).isEmpty()) return error(400, "BAD_SSO_RESPONSE", 1203);
            if (u == null) return error(400, "USER_NOT_FOUND", 1504);
        } else {
            u = login == null ? null : findUser(login);
            if (u == null) return error(400, "USER_NOT_FOUND", 1504);
            if (u.password == null || !u.password.equals(r.s("password"))) return error(400, "INVALID_CREDENTIALS", 1203);
        }
        if (r.s("rave_sid") != null) u.raveSid = r.s("rave_sid");
        String token = code(32, "0123456789abcdef");
        mTokens.put(token, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", 36000);
        o.addProperty("expiration", iso(System.currentTimeMillis() + 36000000L));
        o.addProperty("scope", r.s("scope") == null ? "read+write" : r.s("scope"));
        return new Res(200, o);
    }

    private JsonObject profile(Req r, User u) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("id", u.id);
        o.addProperty("url", r.base + "/api/v4/users/" + u.id + "/");
        if (u.photo != null) o.addProperty("photo", r.base + "/api/v4/users/" + u.id + "/photo.png");
        return o;
    }

    private Res updateUser(Req r) {
        JsonObject b = r.obj();
        User u = r.user;
        for (String f : new String[]{"first_name", "last_name", "postal_code", "birthday", "preferred_tip", "push_token"}) {
            if (b.has(f)) u.profile.add(f, b.get(f));
        }
        if (b.has("username") && !b.get("username").isJsonNull()) {
            User other = findUser(b.get("username").getAsString());
            if (other != null && other != u) return error(400, "USERNAME_TAKEN", 1503);
            u.profile.add("username", b.get("username"));
        }
        if (b.has("number")) {
            String number = digits(r.s("number"));
            User other = findUser(number);
            if (other != null && other != u) return error(400, "PHONE_NUMBER_TAKEN", 1501);
            if (!number.equals(u.profile.get("phone_number").isJsonNull() ? null : u.profile.get("phone_number").getAsString())) {
                u.profile.addProperty("phone_number", number);
                u.profile.add("phone_number_verified", JsonNull.INSTANCE);
            }
        }
        if (b.has("photo") && !b.get("photo").isJsonNull()) {
            u.photo = Base64.getMimeDecoder().decode(b.get("photo").getAsString());
        }
        return new Res(200, profile(r, u));
    }

    private Res raveSid(Req r, long id) {
        if (id != r.user.id) return error(403, "NOT_YOUR_ACCOUNT", 1203);
        r.user.raveSid = r.s("rave_sid");
        JsonObject o = profile(r, r.user);
        o.addProperty("account_id", r.user.id);
        return new Res(200, o);
    }

    private Res emails(Req r, long id) {
        if (id != r.user.id) return error(403, "NOT_YOUR_ACCOUNT", 1203);
        List<JsonElement> list = new ArrayList<>();
        String username = r.user.profile.get("username").getAsString();
        if (username.contains("@")) {
            JsonObject e = new JsonObject();
            e.addProperty("email", username);
            e.add("bounced_at", JsonNull.INSTANCE);
            list.add(e);
        }
        return page(r, list);
    }

    private Res photo(long id) {
        User u = mUsers.get(id);
        if (u == null || u.photo == null) return notFound();
        Res res = new Res(200, null);
        res.raw = u.photo;
        res.type = "image/png";
        return res;
    }

    private Res passwordReset(Req r) {
        String email = r.s("email"), number = digits(r.s("phone_number")), code = r.s("code");
        if (email != null) {
            User u = findUser(email);
            if (u == null) return error(400, "USER_NOT_FOUND", 1504);
            String password = code(10, "abcdefghjkmnpqrstuvwxyz23456789");
            u.password = password;
            mMail.add(new String[]{email, "Your CybeTec password was reset. Your new password is " + password});
            return new Res(201, new JsonObject());
        }
        if (number == null) return error(400, "EMAIL_OR_PHONE_REQUIRED", 1501);
        User u = findUser(number);
        if (u == null) return error(400, "USER_NOT_FOUND", 1504);
        if (code == null) {
            String sent = code(6, "0123456789");
            mResetCodes.put(number, sent);
            sms(number, "Your CybeTec password reset code is " + sent);
            return new Res(201, new JsonObject());
        }
        if (!code.equals(mResetCodes.get(number))) return error(400, "INVALID_CODE", 1501);
        if (r.s("password") == null || r.s("password").length() < 6) return error(400, "INVALID_PASSWORD", 1501);
        mResetCodes.remove(number);
        u.password = r.s("password");
        return new Res(200, new JsonObject());
    }

    private Res phoneNumber(Req r) {
        String number = digits(r.s("number")), code = r.s("code");
        if (number == null || number.length() < 10) return error(400, "INVALID_PHONE_NUMBER", 1501);
        if (code == null) {
            String sent = code(6, "0123456789");
            mPhoneCodes.put(number, sent);
            sms(number, "Your CybeTec verification code is " + sent);
            return new Res(201, new JsonObject());
        }
        if (!code.equals(mPhoneCodes.get(number))) return error(400, "INVALID_CODE", 1501);
        mPhoneCodes.remove(number);
        User u = r.user != null ? r.user : findUser(number);
        if (u != null) {
            u.profile.addProperty("phone_number", number);
            u.profile.addProperty("phone_number_verified", iso(System.currentTimeMillis()));
        }
        return new Res(200, new JsonObject());
    }

    private void sms(String number, String text) {
        mSms.add(new String[]{number, text});
        if (mSmsListener != null) mSmsListener.accept(number, text);
    }

    private User findUser(String login) {
        String number = digits(login);
        for (User u : mUsers.values()) {
            JsonElement name = u.profile.get("username"), phone = u.profile.get("phone_number");
            if (name.getAsString().equalsIgnoreCase(login)) return u;
            if (number != null && number.length() >= 10 && !phone.isJsonNull() && phone.getAsString().equals(number)) return u;
        }
        return null;
    }

    // ---------------------------------------------------------------- ping, features, venues, tiles, futures

    private Res ping(Req r) {
        String version = r.headers.get("to_client_version");
        if (version == null) version = r.s("version");
        version = version == null ? "" : version.replaceAll("^[^0-9]*", "");
        if (mMinimumVersion != null && compareVersions(version, mMinimumVersion) < 0) {
            JsonObject o = new JsonObject();
            o.addProperty("detail", "UPDATE_REQUIRED");
            o.addProperty("error_message", "UPDATE_REQUIRED");
            o.addProperty("minimum_version", mMinimumVersion);
            return new Res(403, o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("detail", "OK");
        return new Res(200, o);
    }

    private Res venues(Req r) {
        if (r.has("id")) {
            JsonObject v = mVenues.get(parseLong(r.query.get("id")));
            List<JsonElement> one = new ArrayList<>();
            if (v != null) one.add(venueJson(v, r.user, true, r));
            return withFuture(r, page(r, one), () -> page(r, one));
        }
        List<JsonObject> found = nearby(r);
        String q = r.query.get("q");
        List<JsonElement> plain = new ArrayList<>(), full = new ArrayList<>();
        for (JsonObject v : found) {
            if (q != null && !q.isEmpty() && !venueText(v).contains(q.toLowerCase(Locale.US))) continue;
            if ("true".equals(r.query.get("active")) && !v.get("active").getAsBoolean()) continue;
            plain.add(venueJson(v, r.user, false, r));
            full.add(venueJson(v, r.user, true, r));
        }
        return withFuture(r, page(r, r.has("offers") && !r.has("future") ? full : plain), () -> page(r, full));
    }

    private Res venue(Req r, long id) {
        JsonObject v = mVenues.get(id);
        return v == null ? notFound() : new Res(200, venueJson(v, r.user, r.has("offers"), r));
    }

    private Res tiles(Req r) {
        List<JsonObject> found = nearby(r);
        int size = r.has("size") ? Integer.parseInt(r.query.get("size")) : PAGE_SIZE;
        int page = r.has("page") ? Integer.parseInt(r.query.get("page")) : 1;
        JsonArray venues = new JsonArray(), withOffers = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            venues.add(venueJson(found.get(i), r.user, false, r));
            withOffers.add(venueJson(found.get(i), r.user, true, r));
        }
        JsonArray tiles = new JsonArray();
        JsonObject nearby = tile("nearby_venues", r.has("offers") && !r.has("future") ? withOffers : venues);
        if (r.has("future")) {
            String id = schedule(() -> {
                JsonObject list = new JsonObject();
                list.addProperty("count", withOffers.size());
                list.add("results", withOffers);
                return new Res(200, list);
            });
            nearby.addProperty("future", r.base + "/api/v4/futures/" + id + "/");
        } else {
            nearby.add("future", JsonNull.INSTANCE);
        }
        tiles.add(nearby);
        JsonArray open = new JsonArray();
        if (r.user != null) {
            for (TabState t : mTabs.values()) {
                if (t.closed == null && t.party.contains(r.user.id)) open.add(tabJson(r, t));
            }
        }
        tiles.add(tile("open_tabs", open));
        JsonObject unread = tile("unread_messages", new JsonArray());
        unread.addProperty("count", r.user == null ? 0 : unreadMessages(r.user));
        tiles.add(unread);
        JsonArray marquees = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("marquees")) {
            JsonObject m = new JsonObject();
            m.add("venues", e.getAsJsonObject().get("venues"));
            JsonArray assets = new JsonArray();
            for (JsonElement slug : e.getAsJsonObject().getAsJsonArray("assets")) {
                assets.add(asset(slug.getAsString(), r.base + "/assets/images/banner-" + slug.getAsString() + ".png"));
            }
            m.add("assets", assets);
            marquees.add(m);
        }
        tiles.add(tile("marquees", marquees));
        return new Res(200, tiles);
    }

    private static JsonObject tile(String id, JsonArray results) {
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.add("results", results);
        return t;
    }

    private List<JsonObject> nearby(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : mVenues.values()) {
            if (!"false".equals(r.query.get("active")) && !v.get("active").getAsBoolean()) continue;
            list.add(v);
        }
        if (r.has("latitude") && r.has("longitude")) {
            double lat = Double.parseDouble(r.query.get("latitude")), lon = Double.parseDouble(r.query.get("longitude"));
            list.sort(Comparator.comparingDouble(v -> distanceKm(v, lat, lon)));
        }
        return list;
    }

    /** A venue as the data file has it; with offers, its offers for this user ({amount available, none at zero, results}). */
    private JsonObject venueJson(JsonObject v, User user, boolean withOffers, Req r) {
        JsonObject o = v.deepCopy();
        o.remove("offers");
        o.addProperty("tile_image", r.base + "/assets/images/venue-" + v.get("id").getAsLong() + ".png");
        if (r.has("latitude") && r.has("longitude")) {
            o.addProperty("distance", distanceKm(v, Double.parseDouble(r.query.get("latitude")),
                    Double.parseDouble(r.query.get("longitude"))) / 1.609344);
        }
        if (withOffers) {
            JsonArray offers = new JsonArray();
            BigDecimal available = ZERO;
            for (JsonElement e : v.getAsJsonArray("offers")) {
                JsonObject offer = offerJson(e.getAsJsonObject(), user, null);
                offers.add(offer);
                if (!offer.get("status").getAsString().equals("redeemed")) available = available.add(offer.get("amount").getAsBigDecimal());
            }
            JsonObject venueOffer = new JsonObject();
            venueOffer.addProperty("amount", available.signum() > 0 ? available.toPlainString() : null);
            venueOffer.add("results", offers);
            o.add("offers", venueOffer);
        }
        return o;
    }

    /** An offer's state for a user, and its steps (open a tab, reach the minimum) as a tab has done them. */
    private JsonObject offerJson(JsonObject offer, User user, TabState tab) {
        JsonObject o = offer.deepCopy();
        long id = offer.get("id").getAsLong();
        boolean redeemed = tab != null ? tab.offers.contains(id) : user != null && user.redeemedOffers.contains(id);
        o.addProperty("status", redeemed ? "redeemed" : "available");
        o.addProperty("selected", tab != null && selected(tab, offer));
        BigDecimal minimum = new BigDecimal(offer.get("minimum").getAsString());
        JsonArray steps = new JsonArray();
        steps.add(step("Open a tab", "Open a tab here with CybeTec.", tab != null));
        if (minimum.signum() > 0) {
            steps.add(step("Spend $" + minimum.toPlainString(), "Reach $" + minimum.toPlainString() + " before tax.",
                    tab != null && amounts(tab)[0].compareTo(minimum) >= 0));
        }
        o.add("steps", steps);
        return o;
    }

    /** An offer is selected on a tab once redeemed there, or once its steps are done there unless the party has redeemed it. */
    private boolean selected(TabState tab, JsonObject offer) {
        long id = offer.get("id").getAsLong();
        if (tab.offers.contains(id)) return true;
        for (long member : tab.party) if (mUsers.get(member).redeemedOffers.contains(id)) return false;
        return amounts(tab)[0].compareTo(new BigDecimal(offer.get("minimum").getAsString())) >= 0;
    }

    private static JsonObject step(String title, String description, boolean completed) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("description", description);
        s.addProperty("completed", completed);
        s.addProperty("exclusive", false);
        return s;
    }

    /** A 202 whose Location answers with what work() computes once the future is done, or the answer itself. */
    private Res withFuture(Req r, Res now, Supplier<Res> work) {
        if (!r.has("future")) return now;
        String id = schedule(work);
        now.status = 202;
        now.headers.put("Location", r.base + "/api/v4/futures/" + id + "/");
        now.headers.put("Refresh", FUTURE_REFRESH);
        return now;
    }

    private String schedule(Supplier<Res> work) {
        String id = UUID.randomUUID().toString();
        mFutures.put(id, null);
        mWorker.schedule(() -> {
            synchronized (CapiStandIn.this) {
                mFutures.put(id, work.get());
            }
        }, FUTURE_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        return id;
    }

    private Res futureResult(Req r, String id) {
        if (!mFutures.containsKey(id)) return notFound();
        Res done = mFutures.get(id);
        if (done != null) return done;
        Res pending = new Res(202, new JsonObject());
        pending.headers.put("Location", r.base + "/api/v4/futures/" + id + "/");
        pending.headers.put("Refresh", FUTURE_REFRESH);
        return pending;
    }

    // ---------------------------------------------------------------- tabs

    static final class TabState {
        String key = UUID.randomUUID().toString();
        String code;
        String nativeId;
        String offersToken;
        long venueId;
        long opened = System.currentTimeMillis();
        Long closed;
        int status = STATUS_OPEN;
        long checkNumber;
        Set<Long> party = new LinkedHashSet<>();
        Set<Long> paidMembers = new HashSet<>();
        List<Object[]> items = new ArrayList<>();
        List<JsonObject> payments = new ArrayList<>();
        Set<Long> offers = new LinkedHashSet<>();
        JsonObject paymentSource;
    }

    private TabState findTab(String ref) {
        for (TabState t : mTabs.values()) {
            if (t.key.equals(ref) || ref.equals(t.code) || ref.equals(t.nativeId)) return t;
        }
        return null;
    }

    private TabState findTab(long venueId, String code, String nativeId, String key) {
        for (TabState t : mTabs.values()) {
            if (key != null && t.key.equals(key)) return t;
            if (t.venueId == venueId && t.closed == null
                    && ((code != null && code.equalsIgnoreCase(t.code)) || (nativeId != null && nativeId.equals(t.nativeId)))) {
                return t;
            }
        }
        return null;
    }

    private Res tabEvent(Req r) {
        String event = r.s("event");
        long venueId = r.obj().has("venue_id") ? r.obj().get("venue_id").getAsLong() : 0;
        JsonObject venue = mVenues.get(venueId);
        if (venue == null) return error(404, "VENUE_NOT_FOUND", 1501);
        if (!venue.get("online").getAsBoolean()) return error(503, "VENUE_OFFLINE", 13);
        TabState tab = findTab(venueId, r.s("code"), r.s("native_id"), null);
        JsonObject payment = r.obj().has("payment") ? r.obj().getAsJsonObject("payment") : new JsonObject();
        JsonObject source = payment.has("payment_source") ? payment.getAsJsonObject("payment_source") : null;
        switch (event == null ? "" : event) {
            case "opened":
                if (tab == null) {
                    tab = new TabState();
                    tab.venueId = venueId;
                    tab.code = r.s("code") != null ? r.s("code") : code(5, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
                    tab.nativeId = r.s("native_id") != null ? r.s("native_id") : tab.code;
                    tab.checkNumber = 1000 + mNextId++;
                    mTabs.put(tab.key, tab);
                } else if (!tab.party.contains(r.user.id)) {
                    return error(400, "TAB_CODE_TAKEN", 1501);
                }
                tab.party.add(r.user.id);
                if (source != null || r.obj().has("data")) tab.paymentSource = r.obj();
                return new Res(201, tabJson(r, tab));
            case "joined":
                if (tab == null) return error(400, "INVALID_TAB_EVENT", 1501);
                tab.party.add(r.user.id);
                return new Res(201, tabJson(r, tab));
            case "payment-initiated":
            case "paid":
            case "canceled":
                if (tab == null) return error(404, "TAB_NOT_FOUND", 101);
                if (!tab.party.contains(r.user.id)) return error(403, "NOT_IN_PARTY", 1203);
                break;
            default:
                return error(400, "UNKNOWN_EVENT", 1501);
        }
        if (event.equals("payment-initiated")) {
            tab.status = STATUS_PAYING;
        } else if (event.equals("canceled")) {
            if (!tab.payments.isEmpty()) return error(400, "TAB_HAS_PAYMENTS", 1501);
            // the point of sale has rung items up: refused as the native library does (a 400 without a message keeps its code)
            if (!tab.items.isEmpty()) return error(400, null, 112);
            tab.status = STATUS_CANCELED;
            tab.closed = System.currentTimeMillis();
        } else {
            BigDecimal[] a = amounts(tab);
            BigDecimal amount = money(payment.has("payment_amount") ? payment.getAsJsonObject("payment_amount") : null);
            if (amount.signum() == 0) amount = share(tab, a[5], r.user.id);
            JsonObject pay = new JsonObject();
            JsonObject provenance = new JsonObject();
            provenance.addProperty("user_id", String.valueOf(r.user.id));
            provenance.addProperty("pos_initiated", "false");
            // no offer_ids: the app counts a payment whose provenance has them as a reward, not as the user's payment
            pay.add("provenance", provenance);
            pay.addProperty("user_id", String.valueOf(r.user.id));
            pay.addProperty("timestamp", iso(System.currentTimeMillis()));
            pay.add("amount", amount(amount));
            pay.addProperty("description", source == null ? "Payment" : source.get("type").getAsString() + " " + source.get("label").getAsString());
            pay.add("additional_amount", amount(money(payment.has("additional_amount") ? payment.getAsJsonObject("additional_amount") : null)));
            pay.addProperty("auth_code", payment.has("auth_code") ? payment.get("auth_code").getAsString() : null);
            tab.payments.add(pay);
            tab.paidMembers.add(r.user.id);
            if (amounts(tab)[5].signum() <= 0) {
                tab.status = STATUS_PAID;
                tab.closed = System.currentTimeMillis();
            } else {
                tab.status = STATUS_OPEN;
            }
            completeReferral(r.user);
        }
        return new Res(201, tabJson(r, tab));
    }

    private Res tabDetails(Req r, String ref) {
        TabState tab = findTab(ref);
        if (tab == null || !tab.party.contains(r.user.id)) return error(404, "TAB_NOT_FOUND", 101);
        if (tab.closed == null && !mVenues.get(tab.venueId).get("online").getAsBoolean()) return error(503, "VENUE_OFFLINE", 13);
        return withFuture(r, new Res(200, tabJson(r, tab)), () -> new Res(200, tabJson(r, tab)));
    }

    /** What the tab's sms and email assets share: the tab code, for a friend to join with. */
    private Res tabSharedContent(Req r, String key) {
        TabState tab = findTab(key);
        if (tab == null || !tab.party.contains(r.user.id)) return error(404, "TAB_NOT_FOUND", 101);
        JsonObject o = new JsonObject();
        o.addProperty("subject", "Join my tab at " + mVenues.get(tab.venueId).get("name").getAsString());
        o.addProperty("message", "Join my tab at " + mVenues.get(tab.venueId).get("name").getAsString()
                + " with CybeTec: the tab code is " + tab.code + ".");
        return new Res(200, o);
    }

    private Res tabs(Req r) {
        List<JsonElement> list = new ArrayList<>();
        List<TabState> mine = new ArrayList<>();
        for (TabState t : mTabs.values()) {
            if (!t.party.contains(r.user.id)) continue;
            if (r.has("venue") && t.venueId != parseLong(r.query.get("venue"))) continue;
            if (r.has("open") && t.closed != null) continue;
            if (r.has("history") && t.closed == null) continue;
            mine.add(t);
        }
        mine.sort(Comparator.comparingLong((TabState t) -> t.opened).reversed());
        for (TabState t : mine) list.add(tabJson(r, t));
        return page(r, list);
    }

    /** subtotal, discounts, tax, gratuity, check total, balance due, paid, tips. */
    private BigDecimal[] amounts(TabState tab) {
        JsonObject venue = mVenues.get(tab.venueId);
        BigDecimal subtotal = ZERO, discounts = ZERO, paid = ZERO, tips = ZERO;
        for (Object[] item : tab.items) {
            subtotal = subtotal.add(((BigDecimal) item[1]).multiply(BigDecimal.valueOf((Integer) item[2])));
        }
        for (long id : tab.offers) {
            discounts = discounts.add(new BigDecimal(offer(venue, id).get("amount").getAsString()));
        }
        discounts = discounts.min(subtotal);
        // tax on the items: a redeemed offer takes off no tax, so a share shown less it stays the same once it is redeemed
        BigDecimal tax = subtotal.multiply(new BigDecimal(venue.get("tax_rate").getAsString()))
                .setScale(2, RoundingMode.HALF_UP);
        BigDecimal gratuity = ZERO;
        if (venue.has("auto_gratuity")) {
            JsonObject g = venue.getAsJsonObject("auto_gratuity");
            if (tab.party.size() >= g.get("party_size").getAsInt()) {
                gratuity = subtotal.multiply(new BigDecimal(g.get("rate").getAsString())).setScale(2, RoundingMode.HALF_UP);
            }
        }
        for (JsonObject p : tab.payments) {
            paid = paid.add(money(p.getAsJsonObject("amount")));
            tips = tips.add(money(p.getAsJsonObject("additional_amount")));
        }
        BigDecimal total = subtotal.subtract(discounts).add(tax).add(gratuity);
        return new BigDecimal[]{subtotal, discounts, tax, gratuity, total, total.subtract(paid).max(ZERO), paid, tips};
    }

    /** The even split: the balance shared by the members who have not paid yet. */
    private BigDecimal share(TabState tab, BigDecimal balance, long userId) {
        List<Long> unpaid = new ArrayList<>();
        for (long id : tab.party) if (!tab.paidMembers.contains(id)) unpaid.add(id);
        if (!unpaid.contains(userId)) return ZERO;
        BigDecimal each = balance.divide(BigDecimal.valueOf(unpaid.size()), 2, RoundingMode.DOWN);
        return unpaid.get(0) == userId ? balance.subtract(each.multiply(BigDecimal.valueOf(unpaid.size() - 1))) : each;
    }

    private JsonObject tabJson(Req r, TabState tab) {
        JsonObject venue = mVenues.get(tab.venueId);
        BigDecimal[] a = amounts(tab);
        JsonObject o = new JsonObject();
        o.addProperty("key", tab.key);
        o.addProperty("code", tab.code);
        o.addProperty("native_id", tab.nativeId);
        o.addProperty("total", a[4]);
        o.addProperty("opened", iso(tab.opened));
        o.addProperty("closed", tab.closed == null ? null : iso(tab.closed));
        JsonObject related = new JsonObject();
        related.addProperty("id", tab.venueId);
        related.add("name", venue.get("name"));
        related.addProperty("url", r.base + "/api/v4/venues/" + tab.venueId);
        o.add("venue", related);
        JsonArray party = new JsonArray();
        int n = tab.party.size();
        // the party's shares are less the offers selected and not redeemed yet, as the app shows them (the balance is not)
        BigDecimal pending = ZERO;
        for (JsonElement e : venue.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (!tab.offers.contains(offer.get("id").getAsLong()) && selected(tab, offer)) {
                pending = pending.add(offer.get("amount").getAsBigDecimal());
            }
        }
        for (long id : tab.party) {
            User u = mUsers.get(id);
            JsonObject m = new JsonObject();
            m.addProperty("user_id", String.valueOf(id));
            m.add("first_name", u.profile.get("first_name"));
            m.add("last_name", u.profile.get("last_name"));
            BigDecimal due = share(tab, a[5].subtract(pending).max(ZERO), id);
            m.addProperty("balance_due", due);
            m.addProperty("gratuity", a[3].divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP));
            m.addProperty("tip_basis", a[0].divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP));
            m.add("portion", portion(due, a[0].divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP),
                    a[3].divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP)));
            m.addProperty("paid", tab.paidMembers.contains(id));
            party.add(m);
        }
        o.add("party", party);
        o.addProperty("url", r.base + "/api/v4/tabs/" + tab.key + "/");
        JsonObject c = new JsonObject();
        c.addProperty("status", tab.status);
        c.addProperty("close_time", tab.closed == null ? null : iso(tab.closed));
        c.addProperty("check_number", String.valueOf(tab.checkNumber));
        c.addProperty("waitstaff_name", "Sam");
        c.addProperty("waitstaff_id", 7);
        JsonArray items = new JsonArray();
        for (Object[] item : tab.items) {
            JsonObject i = new JsonObject();
            i.addProperty("description", (String) item[0]);
            // the line's price: unit price times quantity (the app adds the item prices up)
            i.add("price", amount(((BigDecimal) item[1]).multiply(BigDecimal.valueOf((Integer) item[2]))));
            i.addProperty("quantity", String.valueOf(item[2]));
            items.add(i);
        }
        c.add("items", items);
        JsonArray discounts = new JsonArray();
        for (long id : tab.offers) {
            JsonObject offer = offer(venue, id);
            discounts.add(described(offer.get("title").getAsString(), new BigDecimal(offer.get("amount").getAsString())));
        }
        c.add("discounts", discounts);
        c.add("taxes", single(described("Sales tax", a[2])));
        c.add("gratuities", a[3].signum() == 0 ? new JsonArray() : single(described("Gratuity", a[3])));
        c.add("subtotals", single(described("Subtotal", a[0])));
        c.add("payments", mGson.toJsonTree(tab.payments));
        c.add("check_total", amount(a[4]));
        c.add("balance_due", amount(a[5]));
        o.add("contents", c);
        JsonArray assets = new JsonArray();
        for (String slug : new String[]{"sms", "email"}) {
            assets.add(asset(slug, r.base + "/api/v4/tabs/" + tab.key + "/shared-content/"));
        }
        o.add("assets", assets);
        JsonArray offers = new JsonArray();
        for (JsonElement e : venue.getAsJsonArray("offers")) {
            offers.add(offerJson(e.getAsJsonObject(), r.user, tab));
        }
        o.add("offers", offers);
        o.add("balance", portion(a[5], a[0], a[3]));
        o.addProperty("offers_token", tab.offersToken);
        o.add("tip_restrictions", venue.get("tip_restrictions"));
        return o;
    }

    private JsonObject portion(BigDecimal amount, BigDecimal tipBasis, BigDecimal gratuity) {
        JsonObject p = new JsonObject();
        p.addProperty("amount", amount.toPlainString());
        p.addProperty("tip_basis", tipBasis);
        p.addProperty("gratuity", gratuity);
        return p;
    }

    private JsonObject described(String description, BigDecimal value) {
        JsonObject d = amount(value);
        d.addProperty("description", description);
        return d;
    }

    private JsonObject amount(BigDecimal value) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", value.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("currency", mCurrency);
        return o;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static BigDecimal money(JsonObject amount) {
        if (amount == null || !amount.has("amount") || amount.get("amount").isJsonNull()) return ZERO;
        return new BigDecimal(amount.get("amount").getAsString()).setScale(2, RoundingMode.HALF_UP);
    }

    private static JsonObject offer(JsonObject venue, long id) {
        for (JsonElement e : venue.getAsJsonArray("offers")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- offers, verifications, issuers, device logs

    private Res redeem(Req r) {
        String key = r.s("tab");
        JsonArray ids = r.obj().has("offers") ? r.obj().getAsJsonArray("offers") : new JsonArray();
        User user = r.user;
        // answered at once, also when asked as a future: the app polls it without waiting under Robolectric, whose
        // SystemClock.sleep returns at once, so its polls would all come before a future is done
        TabState tab = key == null ? null : findTab(key);
        if (tab == null || tab.closed != null || !tab.party.contains(user.id)) return error(400, "TAB_NOT_OPEN", 1501);
        JsonObject venue = mVenues.get(tab.venueId);
        BigDecimal subtotal = amounts(tab)[0];
        for (JsonElement e : ids) {
            JsonObject offer = offer(venue, e.getAsLong());
            if (offer == null || user.redeemedOffers.contains(e.getAsLong())) return error(400, "OFFER_NOT_AVAILABLE", 1501);
            if (subtotal.compareTo(new BigDecimal(offer.get("minimum").getAsString())) < 0) {
                return error(400, "OFFER_MINIMUM_NOT_MET", 1501);
            }
        }
        for (JsonElement e : ids) {
            tab.offers.add(e.getAsLong());
            user.redeemedOffers.add(e.getAsLong());
        }
        tab.offersToken = UUID.randomUUID().toString().replace("-", "");
        return new Res(201, tabJson(r, tab));
    }

    /**
     * A card is verified once a verification names a token the Heartland stand-in issued (the card is then known by
     * its fingerprint and by any hash the request carries). Without a token, a venue that requires verification
     * answers 2002 for a card not verified yet.
     */
    private Res verification(Req r) {
        Set<String> ids = new HashSet<>();
        String token = null;
        for (Map.Entry<String, JsonElement> e : flatten(r.obj(), new LinkedHashMap<>()).entrySet()) {
            if (e.getKey().contains("token")) token = e.getValue().getAsString();
            if (e.getKey().contains("hash") || e.getKey().equals("key")) ids.add(e.getValue().getAsString());
        }
        if (token != null) {
            String fingerprint = mCardTokens.get(token);
            if (fingerprint == null) return error(400, "INVALID_TOKEN", 1501);
            mVerifiedCards.add(fingerprint);
            mVerifiedCards.addAll(ids);
            JsonObject o = new JsonObject();
            o.addProperty("verified", true);
            return new Res(200, o);
        }
        String venueId = r.s("venue") != null ? r.s("venue") : r.s("venue_id");
        JsonObject venue = venueId == null ? null : mVenues.get(parseLong(venueId));
        boolean known = false;
        for (String id : ids) known |= mVerifiedCards.contains(id);
        if (venue != null && venue.get("verification_required").getAsBoolean() && !known) {
            JsonObject o = new JsonObject();
            o.addProperty("error_code", 2002);
            o.addProperty("verified", false);
            return new Res(400, o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("verified", true);
        return new Res(200, o);
    }

    private Res issuers(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : mData.getAsJsonArray("issuers")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("color");
            o.addProperty("assets", r.base + "/api/v4/payments/issuers/" + o.get("id").getAsString() + "/assets.zip");
            list.add(o);
        }
        return page(r, list);
    }

    private Res issuerZip(String id) {
        for (JsonElement e : mData.getAsJsonArray("issuers")) {
            JsonObject issuer = e.getAsJsonObject();
            if (!issuer.get("id").getAsString().equals(id)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                Color color = Color.decode(issuer.get("color").getAsString());
                zip.putNextEntry(new ZipEntry("logo_small.png"));
                zip.write(image(color, 48, 32));
                zip.putNextEntry(new ZipEntry("logo_large.png"));
                zip.write(image(color, 144, 96));
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            Res res = new Res(200, null);
            res.raw = bytes.toByteArray();
            res.type = "application/zip";
            return res;
        }
        return notFound();
    }

    private Res png(String name) {
        Res res = new Res(200, null);
        res.raw = image(new Color(name.hashCode() & 0xffffff), 320, 160);
        res.type = "image/png";
        return res;
    }

    private static byte[] image(Color color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Payment, beacon and metrics device logs are kept; beacons are answered with the venues' registered beacons. */
    private Res deviceLog(Req r, String path) {
        mDeviceLogs.computeIfAbsent(path, k -> new ArrayList<>()).add(r.body);
        if (!path.startsWith("/beacons/")) return new Res(201, new JsonObject());
        JsonArray registered = new JsonArray();
        for (JsonElement seen : r.body.isJsonArray() ? r.body.getAsJsonArray() : new JsonArray()) {
            JsonObject b = seen.getAsJsonObject();
            for (JsonObject v : mVenues.values()) {
                for (JsonElement e : v.getAsJsonArray("beacons")) {
                    JsonObject reg = e.getAsJsonObject();
                    if (reg.get("uuid").getAsString().equalsIgnoreCase(str(b, "uuid")) && reg.get("major").getAsString().equals(str(b, "major"))
                            && reg.get("minor").getAsString().equals(str(b, "minor"))) {
                        JsonObject o = reg.deepCopy();
                        o.addProperty("frequency", 3);
                        o.addProperty("timebox", 3600);
                        o.add("venue", venueJson(v, r.user, false, r));
                        registered.add(o);
                    }
                }
            }
        }
        return new Res(200, registered);
    }

    /** The Rave session id the backend holds for a user, or null. */
    public synchronized String raveSidOf(String username) {
        User u = findUser(username);
        return u == null ? null : u.raveSid;
    }

    /** The device logs received on a path such as "/payments/device-logs/". */
    public synchronized List<JsonElement> deviceLogs(String path) {
        return new ArrayList<>(mDeviceLogs.getOrDefault(path, Collections.emptyList()));
    }

    // ---------------------------------------------------------------- promotions, referrals, rewards, shared content

    private Res myPromotion(Req r) {
        JsonObject campaign = mData.getAsJsonObject("campaign");
        if (!campaign.get("slug").getAsString().equals(r.s("slug"))) return error(404, "CAMPAIGN_NOT_FOUND", 1501);
        return new Res(201, promotion(r, r.user));
    }

    private JsonObject promotion(Req r, User u) {
        JsonObject campaign = mData.getAsJsonObject("campaign");
        int unlocked = 0, completed = 0;
        for (JsonObject ref : mReferrals) {
            if (ref.get("referrer_id").getAsLong() != u.id) continue;
            unlocked++;
            if (ref.get("status").getAsString().equals("completed")) completed++;
        }
        JsonObject reward = campaign.getAsJsonObject("reward");
        BigDecimal each = new BigDecimal(reward.get("amount").getAsString());
        JsonObject o = new JsonObject();
        o.add("owner", u.profile.get("username"));
        o.addProperty("code", u.referralCode);
        o.addProperty("award_count", String.valueOf(completed));
        o.add("award_total", amount(each.multiply(BigDecimal.valueOf(completed))));
        JsonObject c = new JsonObject();
        c.add("slug", campaign.get("slug"));
        c.add("name", campaign.get("name"));
        c.add("description", campaign.get("description"));
        c.add("reward_type", campaign.get("reward_type"));
        o.add("campaign", c);
        o.addProperty("unlock_count", String.valueOf(unlocked));
        o.addProperty("completion_count", String.valueOf(completed));
        o.add("reward", reward);
        JsonArray ranks = campaign.getAsJsonArray("ranks");
        JsonObject rank = null, next = null;
        for (JsonElement e : ranks) {
            if (e.getAsJsonObject().get("unlock").getAsInt() <= completed) rank = e.getAsJsonObject();
            else if (next == null) next = e.getAsJsonObject();
        }
        JsonObject rk = new JsonObject();
        rk.add("name", rank.get("name"));
        rk.addProperty("icon", r.base + "/assets/images/rank-" + rank.get("name").getAsString().toLowerCase(Locale.US) + ".png");
        int from = rank.get("unlock").getAsInt(), to = next == null ? from : next.get("unlock").getAsInt();
        rk.addProperty("progress", next == null ? 1f : (completed - from) / (float) (to - from));
        rk.addProperty("remainder", next == null ? 0 : to - completed);
        rk.add("capstone", ranks.get(ranks.size() - 1).getAsJsonObject().get("name"));
        rk.add("next", next == null ? JsonNull.INSTANCE : next);
        o.add("rank", rk);
        JsonArray assets = new JsonArray();
        assets.add(asset("share", r.base + "/api/v4/promotions/shared-content/" + campaign.get("slug").getAsString()
                + "/?code=" + u.referralCode));
        o.add("assets", assets);
        return o;
    }

    /** The promotions the user owns (their refer-a-friend promotion), as Promotion objects. */
    private List<JsonElement> promotionHistory(Req r) {
        List<JsonElement> list = new ArrayList<>();
        list.add(promotion(r, r.user));
        return list;
    }

    private Res referral(Req r) {
        String code = r.s("code");
        User referrer = null;
        for (User u : mUsers.values()) {
            if (u.referralCode.equalsIgnoreCase(code == null ? "" : code.trim())) referrer = u;
        }
        if (referrer == null) return error(400, "PROMO_CODE_NOT_FOUND", 1501);
        if (referrer == r.user) return error(400, "OWN_CODE", 1501);
        for (JsonObject ref : mReferrals) {
            if (ref.get("referee_id").getAsLong() == r.user.id) return error(400, "PROMO_CODE_UNLOCKED", 1501);
        }
        JsonObject ref = new JsonObject();
        ref.addProperty("id", mNextId++);
        ref.addProperty("code", referrer.referralCode);
        ref.addProperty("referrer_id", referrer.id);
        ref.add("referrer", referrer.profile.get("first_name"));
        ref.addProperty("referee_id", r.user.id);
        ref.add("referee", r.user.profile.get("first_name"));
        ref.addProperty("status", "pending");
        ref.addProperty("created", iso(System.currentTimeMillis()));
        JsonObject reward = mData.getAsJsonObject("campaign").getAsJsonObject("reward");
        ref.add("offer_amount", reward.get("amount"));
        mReferrals.add(ref);
        return new Res(200, referralJson(r, ref));
    }

    /** A referral as the SDK reads it: title, prompt, offer_amount and the referrer's promotion. */
    private JsonObject referralJson(Req r, JsonObject ref) {
        JsonObject o = ref.deepCopy();
        boolean done = ref.get("status").getAsString().equals("completed");
        o.addProperty("title", (ref.get("referee").isJsonNull() ? "A friend" : ref.get("referee").getAsString())
                + (done ? " paid a first tab" : " joined with a referral code"));
        o.addProperty("prompt", done ? "Reward earned." : "The reward comes when the first tab is paid.");
        o.add("promotion", promotion(r, mUsers.get(ref.get("referrer_id").getAsLong())));
        return o;
    }

    /** A referral completes when the referee pays a tab. */
    private void completeReferral(User referee) {
        for (JsonObject ref : mReferrals) {
            if (ref.get("referee_id").getAsLong() == referee.id && ref.get("status").getAsString().equals("pending")) {
                ref.addProperty("status", "completed");
                ref.addProperty("completed", iso(System.currentTimeMillis()));
            }
        }
    }

    private List<JsonElement> rewards(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject ref : mReferrals) {
            if (ref.get("referrer_id").getAsLong() == r.user.id) list.add(referralJson(r, ref));
        }
        return list;
    }

    private Res sharedContent(Req r, String slug) {
        if (!mData.getAsJsonObject("campaign").get("slug").getAsString().equals(slug)) return notFound();
        JsonObject o = new JsonObject();
        o.addProperty("image", r.base + "/assets/images/share-" + slug + ".png");
        o.addProperty("subject", mData.getAsJsonObject("campaign").get("name").getAsString());
        o.addProperty("message", "Use my code " + r.query.get("code") + " when you pay your first tab with CybeTec.");
        o.addProperty("link", r.base + "/r/" + r.query.get("code"));
        return new Res(200, o);
    }

    // ---------------------------------------------------------------- deep links, feedback, messages

    private Res deepLink(Req r) {
        boolean known = false;
        for (JsonElement e : mData.getAsJsonArray("deep_link_clients")) known |= e.getAsString().equals(r.s("client_id"));
        if (!known || r.s("session_id") == null || r.s("session_id").isEmpty()) return error(403, "UNKNOWN_CLIENT", 1203);
        JsonObject o = r.obj().deepCopy();
        o.addProperty("authorized", true);
        return new Res(201, o);
    }

    private Res feedback(Req r) {
        long venueId = parseLong(r.s("venue"));
        if (!mVenues.containsKey(venueId)) return error(400, "VENUE_NOT_FOUND", 1501);
        JsonObject f = new JsonObject();
        f.addProperty("id", mNextId++);
        f.addProperty("user_id", r.user.id);
        f.addProperty("venue", venueId);
        f.add("venue_name", mVenues.get(venueId).get("name"));
        f.addProperty("comment", r.s("comment"));
        f.addProperty("rating", r.s("rating"));
        f.addProperty("created", iso(System.currentTimeMillis()));
        f.add("response", JsonNull.INSTANCE);
        f.addProperty("read", true);
        mFeedback.add(f);
        return new Res(201, f);
    }

    private List<JsonElement> messages(Req r) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject f : mFeedback) {
            if (f.get("user_id").getAsLong() == r.user.id && !f.get("response").isJsonNull()) {
                list.add(f.deepCopy());
                f.addProperty("read", true);
            }
        }
        return list;
    }

    private int unreadMessages(User u) {
        int n = 0;
        for (JsonObject f : mFeedback) {
            if (f.get("user_id").getAsLong() == u.id && !f.get("read").getAsBoolean()) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- the stand-in's own endpoints

    private Res standIn(Req r, String p) {
        Matcher m;
        if (r.method.equals("POST") && (m = match("/standin/pos/tabs/([^/]+)/items/", p)) != null) {
            TabState tab = findTab(m.group(1));
            if (tab == null) return notFound();
            if (tab.closed != null) return error(409, "TAB_CLOSED", 1501);
            int quantity = r.s("quantity") == null ? 1 : Integer.parseInt(r.s("quantity"));
            addItem(tab.key, r.s("description"), r.s("price"), quantity);
            return new Res(201, tabJson(r, tab));
        }
        if (r.method.equals("POST") && (m = match("/standin/messages/(\\d+)/", p)) != null) {
            for (JsonObject f : mFeedback) {
                if (f.get("id").getAsLong() == Long.parseLong(m.group(1))) {
                    f.addProperty("response", r.s("text"));
                    f.addProperty("responded", iso(System.currentTimeMillis()));
                    f.addProperty("read", false);
                    return new Res(201, f);
                }
            }
            return notFound();
        }
        if (r.method.equals("POST") && p.equals("/standin/minimum-version/")) {
            setMinimumVersion(r.s("version"));
            return new Res(200, r.obj());
        }
        if (r.method.equals("GET") && p.matches("/standin/(sms|mail)/")) {
            JsonArray list = new JsonArray();
            for (String[] sent : p.contains("sms") ? mSms : mMail) {
                if (r.query.get("to") != null && !sent[0].equals(r.query.get("to"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("to", sent[0]);
                o.addProperty("text", sent[1]);
                list.add(o);
            }
            return new Res(200, list);
        }
        return notFound();
    }

    // ---------------------------------------------------------------- helpers

    /** Paging: ?page=N (1-based) and ?size=N; next is the absolute URL of the next page, or null. */
    private Res page(Req r, List<JsonElement> all) {
        int size = r.has("size") && !r.query.get("size").isEmpty() ? Integer.parseInt(r.query.get("size")) : PAGE_SIZE;
        int page = r.has("page") && !r.query.get("page").isEmpty() ? Integer.parseInt(r.query.get("page")) : 1;
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) results.add(all.get(i));
        o.addProperty("next", page * size < all.size() ? pageUrl(r, page + 1) : null);
        o.addProperty("previous", page > 1 ? pageUrl(r, page - 1) : null);
        o.add("results", results);
        return new Res(200, o);
    }

    private String pageUrl(Req r, int page) {
        StringBuilder url = new StringBuilder(r.base).append(r.path).append("?page=").append(page);
        for (Map.Entry<String, String> q : r.query.entrySet()) {
            if (q.getKey().equals("page") || q.getKey().equals("future")) continue;
            url.append('&').append(q.getKey()).append(q.getValue().isEmpty() ? "" : "=" + URLEncoder.encode(q.getValue(), StandardCharsets.UTF_8));
        }
        return url.toString();
    }

    private static Res error(int status, String message, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        o.addProperty("detail", message);
        return new Res(status, o);
    }

    private static Res notFound() {
        return error(404, "NOT_FOUND", 1501);
    }

    private static JsonObject asset(String slug, String url) {
        JsonObject a = new JsonObject();
        a.addProperty("slug", slug);
        a.addProperty("url", url);
        return a;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, JsonElement> flatten(JsonObject o, Map<String, JsonElement> into) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) flatten(e.getValue().getAsJsonObject(), into);
            else if (e.getValue().isJsonPrimitive()) into.put(e.getKey(), e.getValue());
        }
        return into;
    }

    private static String venueText(JsonObject v) {
        return (v.get("name").getAsString() + " " + v.get("friendly_name").getAsString() + " " + v.get("city").getAsString()
                + " " + v.get("categories").toString()).toLowerCase(Locale.US);
    }

    private static double distanceKm(JsonObject v, double lat, double lon) {
        double dLat = Math.toRadians(v.get("latitude").getAsDouble() - lat), dLon = Math.toRadians(v.get("longitude").getAsDouble() - lon);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(v.get("latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private String code(int length, String alphabet) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(alphabet.charAt(mRandom.nextInt(alphabet.length())));
        return s.toString();
    }

    private static String digits(String s) {
        return s == null ? null : s.replaceAll("\\D", "");
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}

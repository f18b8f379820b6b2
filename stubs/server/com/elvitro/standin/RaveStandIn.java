/*
 * Stand-in for the Rave social server (the co.midalor SDK's RaveSettings General.ServerURL): a plain HTTP server on
 * this machine keeping the users it is given (device guests, and Facebook and Google+ sign-ins checked with the
 * identity provider stand-ins) and answering the SDK's calls: POST /auth/device, /auth/login, /me/connect,
 * GET and PUT /me, POST /me/profile_image, /me/contacts, /me/devices, /me/facebook/brag, /me/facebook/post and
 * /me/application/leaderboards/{key}/scores. Answers are {"data": ...} or {"error": {"code", "message"}}.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RaveStandIn {
    /** Rave's error codes the SDK acts on: a bad session, a bad Facebook token, a bad Google+ token. */
    static final int INVALID_SID = 205;
    static final int FACEBOOK_TOKEN = 302;
    static final int GPLUS_TOKEN = 321;
    private static final Pattern SCORES = Pattern.compile("/me/application/leaderboards/([^/]+)/scores");

    private final HttpServer mServer;
    private final Map<String, JsonObject> mUsers = new HashMap<>();
    private final Map<String, String> mDevices = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, String> mSocial = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final Map<String, List<JsonObject>> mActivity = new HashMap<>();

    private RaveStandIn(HttpServer server) {
        mServer = server;
    }

    /** Serves on 127.0.0.1 at the port (0: any free one); point RaveSettings General.ServerURL at url(). */
    public static RaveStandIn start(int port) throws IOException {
        RaveStandIn rave = new RaveStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16));
        rave.mServer.createContext("/", rave::handle);
        rave.mServer.start();
        return rave;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** A copy of the user with this Rave id, or null. */
    public synchronized JsonObject user(String uuid) {
        return mUsers.containsKey(uuid) ? mUsers.get(uuid).deepCopy() : null;
    }

    /** What the user posted besides the profile: contacts, devices, brags, posts, scores; oldest first. */
    public synchronized List<JsonObject> activity(String uuid) {
        return new ArrayList<>(mActivity.getOrDefault(uuid, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        byte[] raw = null;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            JsonObject body = in.length == 0 ? new JsonObject() : JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (this) {
                if (ex.getRequestMethod().equals("GET") && path.startsWith("/images/")) {
                    raw = mImages.get(path.substring("/images/".length()));
                    status = raw == null ? 404 : 200;
                } else {
                    answer.add("data", route(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("X-Rave-Sid"), body));
                }
            }
        } catch (RaveError e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", e.mCode);
            error.addProperty("message", e.getMessage());
            answer.add("error", error);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", 700);
            error.addProperty("message", "Malformed request: " + e);
            answer.add("error", error);
        }
        byte[] out = raw != null ? raw : status == 404 ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", raw != null ? "image/png" : "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static final class RaveError extends RuntimeException {
        final int mCode;

        RaveError(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    private JsonObject route(String method, String path, String sid, JsonObject body) {
        boolean post = method.equals("POST");
        if (post && path.equals("/auth/device")) {
            return session(deviceUser(str(body, "device_id"), str(body, "app_uuid")));
        }
        if (post && path.equals("/auth/login")) {
            return session(socialUser(body, null));
        }
        String uuid = sid == null ? null : mSessions.get(sid);
        if (uuid == null) {
            throw new RaveError(INVALID_SID, "Invalid session");
        }
        JsonObject me = mUsers.get(uuid);
        if (post && path.equals("/me/connect")) {
            String connected = socialUser(body, uuid);
            return connected.equals(uuid) ? withUser(null, me) : session(connected);
        }
        if (method.equals("GET") && path.equals("/me")) {
            return withUser(null, me);
        }
        if (method.equals("PUT") && path.equals("/me")) {
            JsonObject changes = body.getAsJsonObject("user");
            for (String key : new String[]{"display_name", "name", "email", "gender", "birthdate"}) {
                if (changes.has(key)) {
                    me.add(key, changes.get(key));
                }
            }
            return changed(me);
        }
        if (post && path.equals("/me/profile_image")) {
            String image = UUID.randomUUID().toString();
            mImages.put(image, Base64.getMimeDecoder().decode(str(body, "image")));
            me.addProperty("profile_image_url", url() + "/images/" + image);
            return changed(me);
        }
        if (post && (path.equals("/me/facebook/brag") || path.equals("/me/facebook/post"))) {
            String[] account = FacebookStandIn.user(str(body, "access_token"));
            if (account == null || !account[0].equals(str(me, "fb_uid"))) {
                throw new RaveError(FACEBOOK_TOKEN, "Facebook token is not valid for this user");
            }
            body.remove("media");
        }
        Matcher scores = SCORES.matcher(path);
        if (post && (path.equals("/me/contacts") || path.equals("/me/devices") || path.startsWith("/me/facebook/") || scores.matches())) {
            JsonObject entry = body.deepCopy();
            entry.addProperty("path", path);
            mActivity.computeIfAbsent(uuid, k -> new ArrayList<>()).add(entry);
            return new JsonObject();
        }
        throw new RaveError(404, "No such call: " + method + " " + path);
    }

    /** The guest user of a device, made on its first call and again once a sign-in has been connected to its guest. */
    private String deviceUser(String deviceId, String appUuid) {
        if (deviceId == null || appUuid == null) {
            throw new RaveError(700, "device_id and app_uuid are required");
        }
        String uuid = mDevices.get(appUuid + "/" + deviceId);
        if (uuid == null || !"anonymous".equals(str(mUsers.get(uuid), "state"))) {
            uuid = newUser("anonymous");
            mDevices.put(appUuid + "/" + deviceId, uuid);
        }
        return uuid;
    }

    /**
     * The user of a Facebook or Google+ account, checked with that provider's stand-in. Connecting (current != null)
     * adds the account to the current user unless another user already has it; logging in finds or makes its user.
     */
    private String socialUser(JsonObject body, String current) {
        String source = str(body, "source"), token = str(body, "access_token"), uid = str(body, "uid");
        String[] account;
        String field;
        if ("facebook".equals(source)) {
            account = FacebookStandIn.user(token);
            field = "fb_uid";
            if (account == null || !account[0].equals(uid)) {
                throw new RaveError(FACEBOOK_TOKEN, "Facebook token is not valid");
            }
        } else if ("gplus".equals(source)) {
            account = GoogleStandIn.user(token);
            field = "gplus_uid";
            if (account == null || !account[2].equals(uid)) {
                throw new RaveError(GPLUS_TOKEN, "Google+ token is not valid");
            }
        } else {
            throw new RaveError(700, "Unknown source " + source);
        }
        String uuid = mSocial.get(source + "/" + account[0]);
        if (uuid == null) {
            uuid = current != null ? current : newUser("authenticated");
            mSocial.put(source + "/" + account[0], uuid);
            JsonObject user = mUsers.get(uuid);
            user.addProperty(field, account[0]);
            user.addProperty("state", "authenticated");
            for (String[] kv : new String[][]{{"display_name", account[1]}, {"name", account[1]}, {"email", account[2]}}) {
                if (!user.has(kv[0]) || user.get(kv[0]).isJsonNull()) {
                    user.addProperty(kv[0], kv[1]);
                }
            }
            changed(user);
        }
        return uuid;
    }

    private String newUser(String state) {
        JsonObject user = new JsonObject();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        user.addProperty("uuid", uuid);
        user.addProperty("state", state);
        user.addProperty("is_confirmed", false);
        user.addProperty("created_at", now());
        user.addProperty("updated_at", now());
        mUsers.put(uuid, user);
        return uuid;
    }

    /** A new session for the user: {"sid", "user"}. */
    private JsonObject session(String uuid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(sid, uuid);
        return withUser(sid, mUsers.get(uuid));
    }

    private static JsonObject withUser(String sid, JsonObject user) {
        JsonObject data = new JsonObject();
        if (sid != null) {
            data.addProperty("sid", sid);
        }
        data.add("user", user.deepCopy());
        return data;
    }

    private static JsonObject changed(JsonObject user) {
        user.addProperty("updated_at", now());
        return withUser(null, user);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}

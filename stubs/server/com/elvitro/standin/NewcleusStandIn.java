/*
 * Stand-in for the Newcleus payment server: the websocket at wss://<host>/user that neutron (com.cybetec.neutron)
 * talks to for enroll, secret init, open tab, pay tab and cancel tab. It keeps its own NaCl root keys (one for the
 * keymaster that signs client chains, one for the venues), signs the client's key on enroll, answers secret init with
 * a venue chain and session key, opens the sealed card data, and opens tabs in the CAPI stand-in (so the app's tab
 * screens see them), pays and cancels them, answering with the codes neutron's NeutronError maps.
 * It is served on the CAPI stand-in's HTTPS server (same host and port); the websocket framing is okhttp-ws's.
 * Test scope: used by the tests and the start command, never compiled into the app.
 */
package com.elvitro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.internal.ws.RealWebSocket;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.abstractj.kalium.keys.VerifyKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class NewcleusStandIn implements HttpHandler {
    private static final String ACCEPT_MAGIC = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final CapiStandIn mCapi;
    private final SigningKey mKeymasterRoot = new SigningKey();
    private final SigningKey mVenueRoot = new SigningKey();
    private final Map<String, SigningKey> mVenueKeys = new HashMap<>();
    /** Per device (user and UDID) and venue: {client session public key, venue session private key}, newest last. */
    private final Map<String, List<byte[][]>> mSessions = new HashMap<>();
    /** The approval code given for each paid tab, by the tab's guid. */
    private final Map<String, String> mAuthCodes = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final ExecutorService mReplies = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "newcleus-standin");
        t.setDaemon(true);
        return t;
    });

    NewcleusStandIn(CapiStandIn capi) {
        mCapi = capi;
    }

    /**
     * The stand-in's public roots as the setting names them: "keymasterRoot:venueRoot" (URL-safe Base64, no padding),
     * put in front of the host as "roots@host"; neutron checks client chains and venue chains against them.
     */
    String publicRoots() {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(mKeymasterRoot.getVerifyKey().toBytes()) + ":" + b64.encodeToString(mVenueRoot.getVerifyKey().toBytes());
    }

    /** The approval code this processor gave for the payment of the tab with this guid, or null. */
    public String authCode(String guid) {
        synchronized (mAuthCodes) {
            return mAuthCodes.get(guid);
        }
    }

    // ---------------------------------------------------------------- websocket upgrade on the HTTPS server

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String key = ex.getRequestHeaders().getFirst("Sec-WebSocket-Key");
        if (!"websocket".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Upgrade")) || key == null) {
            ex.sendResponseHeaders(426, -1);
            ex.close();
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long user = mCapi.userForToken(auth == null || !auth.startsWith("Bearer") ? null : auth.substring(6).trim());
        if (user == null) {
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        // The JDK server has no upgrade: the exchange's raw connection streams take the 101 and the frames.
        InputStream in = (InputStream) rawStream(ex, "ris");
        OutputStream out = (OutputStream) rawStream(ex, "ros");
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key.trim() + ACCEPT_MAGIC).getBytes(StandardCharsets.US_ASCII)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        BufferedSource source = Okio.buffer(Okio.source(in));
        BufferedSink sink = Okio.buffer(Okio.sink(out));
        Device device = new Device(user + "/" + ex.getRequestHeaders().getFirst("UDID"), user);
        RealWebSocket socket = new RealWebSocket(false, source, sink, mRandom, mReplies, device, ex.getRequestURI().toString()) {
            @Override
            protected void close() throws IOException {
                ex.close();
            }
        };
        device.mSocket = socket;
        try {
            while (socket.readMessage()) {
                // each frame went to the device's onMessage
            }
        } finally {
            ex.close();
        }
    }

    /**
     * The exchange's raw connection stream, read with sun.misc.Unsafe (the field's module is not open to this code):
     * HttpExchange -> its ExchangeImpl "impl" -> "ris"/"ros".
     */
    private static Object rawStream(HttpExchange ex, String name) throws IOException {
        try {
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            Object impl = unsafe.getObject(ex, unsafe.objectFieldOffset(ex.getClass().getDeclaredField("impl")));
            return unsafe.getObject(impl, unsafe.objectFieldOffset(impl.getClass().getDeclaredField(name)));
        } catch (ReflectiveOperationException e) {
            throw new IOException("no raw stream " + name, e);
        }
    }

    // ---------------------------------------------------------------- one connected device

    private final class Device implements WebSocketListener {
        final String mId;
        final long mUser;
        WebSocket mSocket;

        Device(String id, long user) {
            mId = id;
            mUser = user;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
        }

        @Override
        public void onFailure(IOException e, Response response) {
        }

        @Override
        public void onMessage(ResponseBody body) throws IOException {
            String text = body.string();
            JsonObject frame;
            try {
                frame = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                send(error(400, "Frame is not a JSON object"));
                return;
            }
            if (frame.has("ack")) {
                return;
            }
            JsonObject response;
            try {
                JsonObject address = frame.getAsJsonObject("address");
                JsonObject command = frame.getAsJsonObject("payload").getAsJsonObject("command");
                String service = address.get("service").getAsString();
                String venue = address.has("venue_id") && !address.get("venue_id").isJsonNull() ? address.get("venue_id").getAsString() : null;
                if (service.equals("keymaster") && command.has("enroll_client")) {
                    response = enroll(command.getAsJsonObject("enroll_client"));
                } else if (service.equals("venue") && venue != null) {
                    response = venueCommand(venue, command);
                } else {
                    response = null;
                }
            } catch (RuntimeException e) {
                send(error(400, "Malformed command: " + e));
                return;
            }
            if (response == null) {
                send(error(404, "No such service or command"));
                return;
            }
            JsonObject metadata = new JsonObject();
            metadata.add("correlation_id", frame.getAsJsonObject("metadata").get("correlation_id"));
            metadata.addProperty("message_id", UUID.randomUUID().toString());
            JsonObject payload = new JsonObject();
            payload.add("response", response);
            JsonObject out = new JsonObject();
            out.add("metadata", metadata);
            out.add("payload", payload);
            send(out);
        }

        private JsonObject venueCommand(String venue, JsonObject command) {
            if (command.has("secret_init")) {
                return secretInit(this, venue, command.getAsJsonObject("secret_init"));
            } else if (command.has("open_tab")) {
                return openTab(this, venue, command.getAsJsonObject("open_tab"));
            } else if (command.has("pay_tab")) {
                return payTab(this, venue, command.getAsJsonObject("pay_tab"));
            } else if (command.has("cancel_tab")) {
                return cancelTab(this, venue, command.getAsJsonObject("cancel_tab"));
            }
            return null;
        }

        private void send(JsonObject frame) throws IOException {
            synchronized (this) {
                mSocket.sendMessage(RequestBody.create(WebSocket.TEXT, frame.toString()));
            }
        }

        @Override
        public void onPong(Buffer payload) {
        }

        @Override
        public void onClose(int code, String reason) {
        }
    }

    /** A frame the client cannot route: it drops what it has pending. */
    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_message", message);
        return o;
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_message", message);
        return o;
    }

    // ---------------------------------------------------------------- keys and chains

    /** One chain entry signed by the parent: signature | verify key | created | subject\0 | rules\0. */
    private static byte[] entry(SigningKey parent, byte[] verifyKey, String subject, String rules) {
        byte[] s = (subject + "\0" + rules + "\0").getBytes(StandardCharsets.UTF_8);
        byte[] body = ByteBuffer.allocate(32 + 8 + s.length).put(verifyKey).putLong(System.currentTimeMillis() / 1000).put(s).array();
        byte[] entry = ByteBuffer.allocate(64 + body.length).put(parent.sign(body)).put(body).array();
        return ByteBuffer.allocate(2 + entry.length).putShort((short) entry.length).put(entry).array();
    }

    /** The last key of a chain under the root, or null when any signature fails. */
    private static VerifyKey lastKey(VerifyKey root, byte[] chain) {
        VerifyKey key = root;
        ByteBuffer buf = ByteBuffer.wrap(chain);
        try {
            while (buf.hasRemaining()) {
                byte[] entry = new byte[buf.getShort()];
                buf.get(entry);
                byte[] body = java.util.Arrays.copyOfRange(entry, 64, entry.length);
                key.verify(body, java.util.Arrays.copyOfRange(entry, 0, 64));
                key = new VerifyKey(java.util.Arrays.copyOfRange(body, 0, 32));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return key == root ? null : key;
    }

    private JsonObject enroll(JsonObject command) {
        byte[] clientKey = Base64.getDecoder().decode(command.get("nacl_verify").getAsString());
        if (clientKey.length != 32) {
            return result(1, "Verify key must be 32 bytes");
        }
        JsonObject data = new JsonObject();
        data.addProperty("signed_chain", Base64.getEncoder().encodeToString(entry(mKeymasterRoot, clientKey, "client", "")));
        JsonObject response = result(0, "OK");
        response.add("enroll_client", data);
        return response;
    }

    private JsonObject secretInit(Device device, String venue, JsonObject command) {
        Boolean online = mCapi.venueOnline(venue);
        if (online == null) {
            return result(200, "Unknown venue");
        }
        VerifyKey client = command.has("nacl_chain") && !command.get("nacl_chain").isJsonNull()
                ? lastKey(mKeymasterRoot.getVerifyKey(), Base64.getDecoder().decode(command.get("nacl_chain").getAsString())) : null;
        byte[] signedPublic = Base64.getDecoder().decode(command.get("signed_public").getAsString());
        try {
            if (client == null || signedPublic.length != 96) {
                return result(201, "Client is not enrolled");
            }
            client.verify(java.util.Arrays.copyOfRange(signedPublic, 64, 96), java.util.Arrays.copyOfRange(signedPublic, 0, 64));
        } catch (RuntimeException e) {
            return result(201, "Signed public key does not verify");
        }
        SigningKey venueKey;
        String chain;
        synchronized (this) {
            venueKey = mVenueKeys.computeIfAbsent(venue, v -> new SigningKey());
            chain = Base64.getEncoder().encodeToString(entry(mVenueRoot, venueKey.getVerifyKey().toBytes(), "venue/" + venue, ""));
        }
        KeyPair session = new KeyPair();
        byte[] sessionPublic = session.getPublicKey().toBytes();
        synchronized (mSessions) {
            mSessions.computeIfAbsent(device.mId + "@" + venue, k -> new ArrayList<>())
                    .add(new byte[][]{java.util.Arrays.copyOfRange(signedPublic, 64, 96), session.getPrivateKey().toBytes()});
        }
        JsonObject keys = new JsonObject();
        keys.addProperty("nacl_chain", chain);
        keys.addProperty("signed_public", Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(96).put(venueKey.sign(sessionPublic)).put(sessionPublic).array()));
        JsonObject data = new JsonObject();
        data.add("keys", keys);
        JsonObject response = result(0, "OK");
        response.add("secret_init", data);
        return response;
    }

    /** Opens an EncryptedField with the device's sessions at the venue, newest first; null when none opens it. */
    private JsonObject open(Device device, String venue, JsonObject field) {
        if (field == null || !field.has("nonce") || !field.has("ciphertext")) {
            return null;
        }
        byte[] nonce = Base64.getDecoder().decode(field.get("nonce").getAsString());
        byte[] ciphertext = Base64.getDecoder().decode(field.get("ciphertext").getAsString());
        List<byte[][]> sessions;
        synchronized (mSessions) {
            sessions = new ArrayList<>(mSessions.getOrDefault(device.mId + "@" + venue, new ArrayList<>()));
        }
        for (int i = sessions.size() - 1; i >= 0; i--) {
            try {
                byte[] plain = new Box(sessions.get(i)[0], sessions.get(i)[1]).decrypt(nonce, ciphertext);
                return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                // another session's keys
            }
        }
        return null;
    }

    /** A card the processor takes: 12 to 19 digits, passing the Luhn check, not past its expiration month. */
    private static boolean cardAccepted(JsonObject card) {
        String pan = card.has("pan") && !card.get("pan").isJsonNull() ? card.get("pan").getAsString() : "";
        if (!pan.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        JsonObject exp = card.getAsJsonObject("expiration");
        Calendar now = Calendar.getInstance();
        int month = exp == null ? 0 : exp.get("month").getAsInt(), year = exp == null ? 0 : exp.get("year").getAsInt();
        return sum % 10 == 0 && month >= 1 && month <= 12
                && (year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1));
    }

    private static JsonObject paymentData(JsonObject command) {
        JsonObject method = command.getAsJsonObject("payment_method");
        return method == null ? null : method.getAsJsonObject("data");
    }

    private JsonObject openTab(Device device, String venue, JsonObject command) {
        Boolean online = mCapi.venueOnline(venue);
        if (online == null || !online) {
            return result(115, "Venue system is down");
        }
        JsonObject card = open(device, venue, paymentData(command));
        if (card == null) {
            return result(203, "No session opens the payment data");
        }
        // The card is judged only by its own digits and expiration. No issuer is asked to
        // authorize it, unlike a real processor.
        if (!cardAccepted(card)) {
            return result(102, "Card not accepted");
        }
        String[] tab = mCapi.openTab(venue, device.mUser);
        JsonObject id = new JsonObject();
        id.addProperty("code", tab[0]);
        id.addProperty("native_id", tab[1]);
        id.addProperty("guid", tab[2]);
        JsonObject data = new JsonObject();
        data.add("tab_identifier", id);
        JsonObject response = result(0, "OK");
        response.add("open_tab", data);
        return response;
    }

    /** The tab the identifier names at the venue, for this user: see CapiStandIn.tabState. */
    private Object[] tab(Device device, String venue, JsonObject command) {
        JsonObject id = command.getAsJsonObject("tab_identifier");
        if (id == null) {
            return null;
        }
        JsonElement guid = id.get("guid"), code = id.get("code");
        return mCapi.tabState(venue, guid == null || guid.isJsonNull() ? null : guid.getAsString(),
                code == null || code.isJsonNull() ? null : code.getAsString(), device.mUser);
    }

    private JsonObject payTab(Device device, String venue, JsonObject command) {
        Object[] tab = tab(device, venue, command);
        if (tab == null || (int) tab[0] == CapiStandIn.STATUS_CANCELED) {
            return result(101, "Unknown tab");
        }
        BigDecimal balance = (BigDecimal) tab[3];
        if ((int) tab[0] == CapiStandIn.STATUS_PAID || ((int) tab[2] > 0 && balance.signum() == 0)) {
            return result(104, "Tab already paid");
        }
        JsonObject amount = command.getAsJsonObject("payment_amount");
        if (amount != null && new BigDecimal(amount.get("amount").getAsString()).compareTo(balance) > 0) {
            return result(106, "Payment is more than the balance due");
        }
        JsonObject card = open(device, venue, paymentData(command));
        if (card == null || !cardAccepted(card)) {
            return result(102, "Card declined");
        }
        JsonObject confirmation = new JsonObject();
        StringBuilder auth = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            auth.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(mRandom.nextInt(36)));
        }
        confirmation.addProperty("auth_code", auth.toString());
        JsonElement guid = command.getAsJsonObject("tab_identifier").get("guid");
        synchronized (mAuthCodes) {
            mAuthCodes.put(guid == null || guid.isJsonNull() ? null : guid.getAsString(), auth.toString());
        }
        JsonObject data = result(0, "Approved");
        data.add("payment_confirmation", confirmation);
        JsonObject response = result(0, "OK");
        response.add("pay_tab", data);
        return response;
    }

    private JsonObject cancelTab(Device device, String venue, JsonObject command) {
        Object[] tab = tab(device, venue, command);
        if (tab == null || (boolean) tab[1]) {
            return result(101, "Unknown tab");
        }
        if ((int) tab[0] == CapiStandIn.STATUS_PAYING) {
            return result(103, "Tab is busy");
        }
        if ((int) tab[2] > 0) {
            return result(112, "Items on tab");
        }
        // Cancelling only answers OK. Nothing here marks the tab canceled, so its state stays
        // whatever CapiStandIn holds.
        return result(0, "OK");
    }
}

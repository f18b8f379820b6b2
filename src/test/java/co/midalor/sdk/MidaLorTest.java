/*
 * Runs the SDK's start-up and two user-change pushes against a local JDK HTTP server on a free
 * port, with the settings pointed at that server. The handler records every request as "METHOD
 * path sid body" in mRequests. It picks its answer by path and by how many requests it has seen:
 * device auth gets session sid-1 and an anonymous user, the next request gets an authenticated
 * user echoing the sent name and email, and any later request gets an error with code 205. Answers
 * come back through the main looper, so each call is followed by waitFor on a flag that its
 * listener sets.
 */
package co.midalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MidaLorTest {

    /**
     * The id the fake server gives the user in every answer, so getRaveId can be compared with it.
     */
    private static final String UUID = "0123456789abcdef0123456789abcdef";

    private HttpServer mServer;
    /** "METHOD path sid body" of each request the server got. */
    private final List<String> mRequests = new ArrayList<String>();

    /**
     * Runs after the test; stop(0) closes the server without waiting for open exchanges, which
     * frees the port.
     */
    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void initializeStartsAGuestSessionAndUserChangesArePutToMe() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // server URL is built; backlog 0 means the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath();
                // The handler runs on the server's thread while the test thread reads the list, so
                // each add is synchronized on the list.
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestMethod() + " " + path + " "
                            + exchange.getRequestHeaders().getFirst("X-Rave-Sid") + " " + body);
                }
                String answer;
                try {
                    // JSONObject.put returns the same object, so the fields added below go into
                    // this per-request user.
                    JSONObject user = new JSONObject().put("uuid", UUID).put("display_name", "Guest");
                    if (path.equals("/auth/device")) {
                        answer = new JSONObject().put("data", new JSONObject().put("sid", "sid-1")
                                .put("user", user.put("state", "anonymous"))).toString();
                    } else if (mRequests.size() > 2) {
                        // the session has expired since the first change
                        answer = new JSONObject().put("error", new JSONObject().put("code", 205)
                                .put("message", "Invalid session")).toString();
                    } else {
                        // Only the second request gets here, the first change. Its body holds a
                        // user object whose name and email are echoed back; a missing field throws
                        // JSONException, which is turned into an IOException below. Counting
                        // requests: auth makes the size 1 and the first change makes it 2, so only
                        // the third and later requests get error 205.
                        JSONObject changes = new JSONObject(body).getJSONObject("user");
                        answer = new JSONObject().put("data", new JSONObject().put("user", user
                                .put("state", "authenticated").put("name", changes.getString("name"))
                                .put("email", changes.getString("email")))).toString();
                    }
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // Status 200 is sent even for the error answer, so the SDK has to find the failure
                // in the body's error object. The length is the UTF-8 byte count, not the string
                // length.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();
        RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        RaveSettings.set(RaveSettings.General.ApplicationID, "app-1");

        // as the SDK promises, a plugin is registered before the app sets up the plugin's provider SDK
        RaveAuthentication.registerConnectPlugin("Facebook");
        // One-element arrays let the anonymous listeners write the result and the flag, since
        // captured locals must be effectively final.
        final RaveException[] result = new RaveException[1];
        final boolean[] done = new boolean[1];
        // Sends the device auth request; the listener runs once the answer is delivered on the
        // main looper.
        MidaLor.initializeRave(RuntimeEnvironment.getApplication(), new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                result[0] = exception;
                done[0] = true;
            }
        });
        waitFor(done);
        assertNull(result[0]);
        assertTrue(MidaLor.isLoggedIn());
        // The session id can only be reached on the internal implementation, hence the cast; it
        // must be the sid from the auth answer.
        assertEquals("sid-1", ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID());
        RaveUser user = MidaLor.getCurrentUser();
        assertEquals(UUID, user.getRaveId());
        assertEquals(RaveUser.RaveUserState.ANONYMOUS, user.getAccountState());
        // A plugin registered before initialization is still there after it.
        assertNotNull(RaveAuthentication.getConnectPlugin("Facebook"));

        RaveUsersManager.RaveUserChanges changes = new RaveUsersManager.RaveUserChanges();
        changes.realName = "Ada Lovelace";
        changes.email = "ada@example.org";
        // Reset before each call, or waitFor would return at once on the previous result.
        done[0] = false;
        RaveUsers.pushUserChanges(changes, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                result[0] = exception;
                done[0] = true;
            }
        });
        waitFor(done);
        assertNull(result[0]);
        // Index 1, as request 0 was the device auth. The prefix shows that the session from auth
        // is sent in the X-Rave-Sid header, and the assertions below show that realName goes out
        // as name.
        String put = mRequests.get(1);
        assertTrue(put, put.startsWith("PUT /me sid-1 "));
        JSONObject sent = new JSONObject(put.substring("PUT /me sid-1 ".length())).getJSONObject("user");
        assertEquals("Ada Lovelace", sent.getString("name"));
        assertEquals("ada@example.org", sent.getString("email"));
        // The current user is updated from the server's answer, which also made the account
        // authenticated.
        assertEquals("ada@example.org", MidaLor.usersManager.getCurrent().getEmail());
        assertTrue(MidaLor.isAuthenticated());

        // a change the server refuses as the session has expired ends the session here too
        done[0] = false;
        // A lambda works as well, since the listener has a single method.
        RaveUsers.pushUserChanges(changes, exception -> {
            result[0] = exception;
            done[0] = true;
        });
        waitFor(done);
        // The third request gets the 205 error object, which reaches the listener as its error
        // code and ends the local session.
        assertEquals(205, result[0].getErrorCode());
        assertTrue(!MidaLor.isLoggedIn());
    }

    /** Volley answers on the main looper, from its network thread. */
    private static void waitFor(boolean[] done) throws InterruptedException {
        // Polls for at most 10 seconds. Idling the main looper runs the deliveries Volley has
        // posted there, and the sleep gives the network thread time.
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails with "timed out" if the listener never ran.
        assertTrue("timed out", done[0]);
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes it as UTF-8; an empty body gives
     * an empty string.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

/*
 * Drives leaderboard and contacts calls against a local JDK HTTP server that records each request
 * as "METHOD path body". The server answers device auth with a session, any path containing
 * /unknown/ with a 404 error object, and everything else with empty data. One listener collects
 * every outcome in mResults, null for success, so requests and results line up by index: 0 auth, 1
 * weekly score, 2 unknown score, 3 contacts. waitForResults(n) blocks until n outcomes are in.
 */
package co.midalor.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.core.RaveContactsManagerImpl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The leaderboard and contacts facades send their calls to the Rave server and hand its answer
 * (or error) to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RaveFacadesTest {

    private HttpServer mServer;
    /**
     * Filled on the server's thread; each add is synchronized on the list.
     */
    private final List<String> mRequests = new ArrayList<String>();
    /**
     * Holds null for each successful call and the exception otherwise; its size counts the
     * completed calls.
     */
    private final List<RaveException> mResults = new ArrayList<RaveException>();

    private final RaveCompletionListener mListener = new RaveCompletionListener() {
        @Override
        public void onComplete(RaveException exception) {
            mResults.add(exception);
        }
    };

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void scoresAndContactsGoToTheServerAndAnswersToTheListener() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // A Scanner with the \A delimiter reads the whole stream as one token; next()
                // throws NoSuchElementException on an empty body.
                String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
                synchronized (mRequests) {
                    mRequests.add(exchange.getRequestMethod() + " " + path + " " + body);
                }
                String answer;
                if (path.equals("/auth/device")) {
                    answer = "{\"data\":{\"sid\":\"sid-1\",\"user\":{\"uuid\":\"u1\",\"state\":\"authenticated\"}}}";
                } else if (path.contains("/unknown/")) {
                    answer = "{\"error\":{\"code\":404,\"message\":\"No leaderboard unknown\"}}";
                } else {
                    answer = "{\"data\":{}}";
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // Every answer is sent with status 200, the 404 one too; the failure is carried
                // only in the error object of the body.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        mServer.start();
        // No trailing slash here, yet the paths asserted below still begin with /me/.
        RaveSettings.set(RaveSettings.General.ServerURL, "http://127.0.0.1:" + mServer.getAddress().getPort());
        RaveSettings.set(RaveSettings.General.ApplicationID, "app-1");
        MidaLor.initializeRave(RuntimeEnvironment.getApplication(), mListener);
        // Initialization must report success before the facades are used.
        waitForResults(1);
        assertNull(mResults.get(0));

        // Score 42 for the weekly board; its request lands at index 1.
        RaveLeaderboards.submitScore("weekly", 42, mListener);
        waitForResults(2);
        assertNull(mResults.get(1));
        String post = mRequests.get(1);
        assertTrue(post, post.startsWith("POST /me/application/leaderboards/weekly/scores "));
        // The recorded line is method, path, then body, so the JSON starts at the first brace; the
        // score sits under leaderboard.
        assertEquals(42, new JSONObject(post.substring(post.indexOf('{'))).getJSONObject("leaderboard").getInt("score"));

        // The path holds /unknown/, so the server answers with the 404 error object, which reaches
        // the listener as its error code.
        RaveLeaderboards.submitScore("unknown", 1, mListener);
        waitForResults(3);
        assertEquals(404, mResults.get(2).getErrorCode());

        // The contacts implementation is built directly on the application context.
        new RaveContactsManagerImpl(RuntimeEnvironment.getApplication())
                .addPhoneBookContactsByEmail(Arrays.asList("a@example.org", "b@example.org"), mListener);
        waitForResults(4);
        assertNull(mResults.get(3));
        // Index 3, because the refused score still made request 2.
        String contacts = mRequests.get(3);
        assertTrue(contacts, contacts.startsWith("POST /me/contacts "));
        JSONObject sent = new JSONObject(contacts.substring(contacts.indexOf('{')));
        assertEquals("contacts", sent.getString("source"));
        // The body names its source and keeps the email order, with the second address at index 1.
        assertEquals("b@example.org", sent.getJSONArray("emails").getString(1));
    }

    /** Volley answers on the main looper, from its network thread. */
    private void waitForResults(int count) throws InterruptedException {
        // Polls for up to 10 seconds, idling the main looper where Volley delivers. The closing
        // assertEquals also fails if more outcomes than expected arrived.
        long end = System.currentTimeMillis() + 10000;
        while (mResults.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, mResults.size());
    }
}

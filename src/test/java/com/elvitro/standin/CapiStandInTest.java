package com.elvitro.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabContent;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.capi.response.user.UserTokenResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Calls the stand-in over HTTPS from the Robolectric sandbox as the SDK's requests do (Apache HttpClient, JSON bodies),
 * and reads the answers with the SDK's own models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CapiStandInTest {
    private static final String BASE = "https://127.0.0.1:443/api/v4";
    private static CapiStandIn sCapi;

    private int mStatus;
    private String mLocation;

    @BeforeClass
    public static void startStandIn() throws Exception {
        sCapi = StandIns.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandIns.stop();
    }

    private JsonObject call(HttpUriRequest request, String token) throws Exception {
        request.addHeader("Content-Type", "application/json");
        if (token != null) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        HttpResponse response = new DefaultHttpClient().execute(request);
        mStatus = response.getStatusLine().getStatusCode();
        mLocation = response.getFirstHeader("Location") == null ? null : response.getFirstHeader("Location").getValue();
        return JsonParser.parseString(EntityUtils.toString(response.getEntity(), "UTF-8")).getAsJsonObject();
    }

    private JsonObject post(String path, String json, String token) throws Exception {
        HttpPost post = new HttpPost(path.startsWith("https") ? path : BASE + path);
        post.setEntity(new StringEntity(json));
        return call(post, token);
    }

    private JsonObject get(String path, String token) throws Exception {
        return call(new HttpGet(path.startsWith("https") ? path : BASE + path), token);
    }

    @Test
    public void registersSignsInAndReadsTheUserWithCodesFromTheSms() throws Exception {
        post("/users/rave/", "{\"username\":\"ana@example.com\",\"password\":\"secret1\",\"first_name\":\"Ana\",\"number\":\"5125550199\"}", null);
        assertEquals(201, mStatus);
        assertEquals("USERNAME_TAKEN", post("/users/rave/", "{\"username\":\"ana@example.com\",\"password\":\"x12345\"}", null).get("error_message").getAsString());
        assertEquals(400, mStatus);
        assertEquals("INVALID_CREDENTIALS", post("/tokens/rave/", "{\"username\":\"ana@example.com\",\"password\":\"nope\"}", null).get("error_message").getAsString());

        String token = new Gson().fromJson(post("/tokens/rave/", "{\"username\":\"ana@example.com\",\"password\":\"secret1\",\"scope\":\"read+write\"}", null),
                UserTokenResponse.class).getAccessToken();
        assertEquals("Ana", new Gson().fromJson(get("/users/current/", token), CurrentUserProfileResponse.class).getFirstName());
        get("/users/current/", "not-a-token");
        assertEquals(403, mStatus);

        post("/phone-numbers/", "{\"number\":\"5125550199\"}", token);
        String code = sCapi.lastCodeSentTo("5125550199");
        post("/phone-numbers/", "{\"number\":\"5125550199\",\"code\":\"" + code + "\"}", token);
        assertTrue(get("/users/current/", token).get("phone_number_verified").getAsBoolean());
        assertEquals(200, mStatus);
    }

    @Test
    public void posItemsMakeTheTabAmountsAndPayingClosesIt() throws Exception {
        post("/users/rave/", "{\"username\":\"bo@example.com\",\"password\":\"secret2\",\"first_name\":\"Bo\"}", null);
        String token = post("/tokens/rave/", "{\"username\":\"bo@example.com\",\"password\":\"secret2\"}", null).get("access_token").getAsString();

        JsonObject tab = post("/tabs/device-logs/", "{\"event\":\"opened\",\"venue_id\":101,\"code\":\"AB12Z\",\"native_id\":\"n-1\"}", token);
        assertEquals(201, mStatus);
        String key = tab.get("key").getAsString();
        post("https://127.0.0.1:443/standin/pos/tabs/AB12Z/items/", "{\"description\":\"IPA\",\"price\":\"6.50\",\"quantity\":2}", null);
        post("https://127.0.0.1:443/standin/pos/tabs/" + key + "/items/", "{\"description\":\"Fries\",\"price\":\"7.00\"}", null);

        // the details come through a future: 202 with Location, then the tab
        get("/tabs/" + key + "/?future&offers&present&algorithm=even-split", token);
        assertEquals(202, mStatus);
        Thread.sleep(CapiStandIn.FUTURE_DELAY_MILLIS + 200);
        TabContent contents = new Gson().fromJson(get(mLocation, token).get("contents"), TabContent.class);
        assertEquals(200, mStatus);
        assertEquals("13.00", contents.getItems()[0].getPrice().getAmount());  // the line price: 2 x 6.50
        assertEquals("20.00", contents.getSubtotals()[0].getAmount());
        assertEquals("1.65", contents.getTaxes()[0].getAmount());
        assertEquals("21.65", contents.getBalanceDue().getAmount());

        post("/offers/redemptions/", "{\"tab\":\"" + key + "\",\"offers\":[1001]}", token);
        assertEquals(201, mStatus);
        JsonObject paid = post("/tabs/device-logs/", "{\"event\":\"paid\",\"venue_id\":101,\"code\":\"AB12Z\",\"payment\":{\"auth_code\":\"A1\","
                + "\"payment_amount\":{\"amount\":\"16.24\",\"currency\":\"USD\"},\"additional_amount\":{\"amount\":\"3.00\",\"currency\":\"USD\"}}}", token);
        assertEquals("0.00", paid.getAsJsonObject("contents").getAsJsonObject("balance_due").get("amount").getAsString());
        assertEquals(1, get("/tabs/?history&size=10", token).get("count").getAsInt());
        get("/tabs/nope/?algorithm=even-split", token);
        assertEquals(404, mStatus);
    }

    @Test
    public void heartlandTokenizesAReadableCardAndTheCapiAcceptsTheToken() throws Exception {
        post("/users/rave/", "{\"username\":\"cy@example.com\",\"password\":\"secret3\"}", null);
        String token = post("/tokens/rave/", "{\"username\":\"cy@example.com\",\"password\":\"secret3\"}", null).get("access_token").getAsString();
        String url = "https://" + System.getProperty(StandIns.HOST_SETTING) + "/SecureSubmit.v1/api/token";
        JsonObject good = heartland(url, "4111111111111111");
        JsonObject bad = heartland(url, "4111111111111112");
        assertEquals("card.number", bad.getAsJsonObject("error").get("param").getAsString());

        post("/payments/verifications/", "{\"venue\":\"102\",\"pan_hash\":\"h1\"}", token);
        assertEquals(400, mStatus);
        post("/payments/verifications/", "{\"token\":\"" + good.get("token_value").getAsString() + "\",\"pan_hash\":\"h1\"}", token);
        assertEquals(200, mStatus);
        post("/payments/verifications/", "{\"venue\":\"102\",\"pan_hash\":\"h1\"}", token);
        assertEquals(200, mStatus);
    }

    private static JsonObject heartland(String url, String pan) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic cGs6");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"object\":\"token\",\"token_type\":\"supt\",\"card\":{\"number\":\"" + pan
                    + "\",\"cvc\":\"123\",\"exp_month\":\"12\",\"exp_year\":\"2030\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}

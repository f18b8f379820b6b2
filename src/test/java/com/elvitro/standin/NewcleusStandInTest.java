package com.elvitro.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cybetec.neutron.Logger;
import com.cybetec.neutron.Neutron;
import com.cybetec.neutron.events.OpenedTab;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.networking.NeutronError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Request;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Neutron, made as the app makes it, opens, pays and cancels tabs against the Newcleus stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowOkHttpAndroidPlatform.class)
public class NewcleusStandInTest {
    private static final String VENUE = "103";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void opensPaysAndCancelsTabsSharedWithTheBackend() throws Exception {
        String setting = System.getProperty(StandIns.HOST_SETTING);
        String host = setting.substring(setting.indexOf('@') + 1);
        post("https://" + host + "/api/v4/users/rave/", "{\"username\":\"nia@example.com\",\"password\":\"secret9\"}");
        String token = post("https://" + host + "/api/v4/tokens/rave/", "{\"username\":\"nia@example.com\",\"password\":\"secret9\"}")
                .get("access_token").getAsString();
        Neutron neutron = Neutron.create(RuntimeEnvironment.getApplication(), new Logger() {
            @Override
            public void log(Throwable throwable) {
            }
        });
        neutron.connect(new Request.Builder().url("wss://" + setting + "/user")
                .header("Authorization", "Bearer  " + token).header("UDID", "device-1").build());
        CreditCard card = new CreditCard();
        card.data.pan = "4111111111111111";
        card.data.cardholder.name = "Nia Park";
        card.data.expiration.month = 12;
        card.data.expiration.year = 2099;

        OpenedTab opened = neutron.openTab(VENUE, card, BigDecimal.TEN).toBlocking().first();
        String guid = opened.getTabIdentifier().guid;
        CapiStandIn capi = StandIns.capi();
        Long user = capi.userForToken(token);
        assertNotNull("the backend sees the tab", capi.tabState(VENUE, guid, null, user));

        capi.addItem(guid, "IPA", "6.50", 2);
        try {
            neutron.cancelTab(opened, VENUE).toBlocking().first();
            fail("cancelled a tab with items");
        } catch (NeutronError e) {
            assertEquals(112, e.getResponseCode());
        }
        BigDecimal balance = (BigDecimal) capi.tabState(VENUE, guid, null, user)[3];
        assertTrue(balance.signum() > 0);
        String auth = neutron.payTab(opened, VENUE, new Amount(balance, "USD"), new Amount(balance, "USD"),
                new Amount(new BigDecimal("2.00"), "USD"), card, null).toBlocking().first().getAuthCode();
        assertEquals(6, auth.length());

        OpenedTab second = neutron.openTab(VENUE, card, BigDecimal.TEN).toBlocking().first();
        assertTrue(neutron.cancelTab(second, VENUE).toBlocking().first());
    }

    private static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}

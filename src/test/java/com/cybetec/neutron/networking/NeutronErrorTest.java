/*
 * Checks that each Neutron exchange turns an error reply from the backend into a NeutronError
 * carrying the app's own message string. assertError builds a reply JSON for one response code and
 * message and passes it through the exchange's onResponse. It then compares the result's
 * correlation id, code and text with the expected string resource. The test method sets up the
 * shared session and key stores once and then checks every exchange against the codes it handles,
 * building each exchange fresh.
 */
package com.cybetec.neutron.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cybetec.neutron.NeutronModule;
import com.cybetec.neutron.R;
import com.cybetec.neutron.SecureStorage;
import com.cybetec.neutron.SessionStore;
import com.cybetec.neutron.keys.KeyStore;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.Session;
import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.networking.exchanges.CancelTabExchange;
import com.cybetec.neutron.networking.exchanges.EnrollExchange;
import com.cybetec.neutron.networking.exchanges.Exchange;
import com.cybetec.neutron.networking.exchanges.OpenTabExchange;
import com.cybetec.neutron.networking.exchanges.PayTabExchange;
import com.cybetec.neutron.networking.exchanges.SecretInitExchange;
import com.google.gson.Gson;

import org.abstractj.kalium.crypto.Util;
import org.abstractj.kalium.keys.KeyPair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeutronErrorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Gson gson = new NeutronModule(context, null).provideGson();

    private void assertError(Exchange exchange, int code, String message, int expected) {
        // The message is spliced in unescaped, so it must hold no quote or backslash. For code 7
        // and an empty message, the payload reads
        // {"response":{"response_code":7,"response_message":""}}.
        String json = "{\"metadata\":{\"correlation_id\":\"c\",\"message_id\":\"m\"},\"payload\":{\"response\":"
                + "{\"response_code\":" + code + ",\"response_message\":\"" + message + "\"}}}";
        // The reply is parsed with the module's own Gson, so the exchange sees the same field
        // mapping it does in production.
        NeutronResponse response = exchange.onResponse(gson.fromJson(json, WebSocketExchangeListener.ResponseMessage.class));
        assertTrue(response.isError());
        // The expected id comes from the exchange itself rather than from the "c" in the reply
        // metadata.
        assertEquals(exchange.getCorrelationId(), response.getCorrelationId());
        assertEquals(code, response.asNeutronError().getResponseCode());
        // The text is compared with the resolved resource, not with the reply's response_message.
        assertEquals(context.getString(expected), response.asNeutronError().getErrorMessage());
    }

    @Test
    public void eachExchangeMapsItsErrorCodesToTheAppStrings() {
        // The two sessions for venue "v1" differ only in their fourth argument: null in one and
        // "g1" in the other. The tab below also uses the guid "g1".
        SessionStore sessions = new SessionStore(gson, new SecureStorage(context, "session_storage"));
        byte[] signedPublic = Util.merge(new byte[64], new KeyPair().getPublicKey().toBytes());
        sessions.putSession(new Session(signedPublic, new KeyPair().getPrivateKey().toBytes(), "chain", null, "v1"));
        sessions.putSession(new Session(signedPublic, new KeyPair().getPrivateKey().toBytes(), "chain", "g1", "v1"));
        KeyStore keys = new KeyStore("root", new SecureStorage(context, "key_storage"));
        TabIdentifier tab = new TabIdentifier();
        tab.guid = "g1";
        Amount usd = new Amount(BigDecimal.ONE, "USD");

        // The same code can mean different things per exchange: 7 gives high_traffic here but
        // connectivity_issues for SecretInitExchange and PayTabExchange.
        assertError(new EnrollExchange(context, gson, keys), 7, "", R.string.high_traffic);
        assertError(new SecretInitExchange(context, "v1", keys, gson, sessions), 200, "", R.string.venue_not_available);
        assertError(new SecretInitExchange(context, "v1", keys, gson, sessions), 7, "", R.string.connectivity_issues);
        assertError(new OpenTabExchange(context, sessions, gson, "v1", new CreditCard(), BigDecimal.TEN), 115, "",
                R.string.venue_system_down);
        // Code 102 gives card_not_accepted for OpenTabExchange but card_declined for
        // PayTabExchange.
        assertError(new OpenTabExchange(context, sessions, gson, "v1", new CreditCard(), BigDecimal.TEN), 102, "",
                R.string.card_not_accepted);
        assertError(new OpenTabExchange(context, sessions, gson, "v1", new CreditCard(), BigDecimal.TEN), 203, "",
                R.string.high_traffic);
        // Each row pairs a response code with the string that PayTabExchange must show. The loop
        // builds a new exchange for every row.
        int[][] pay = {{102, R.string.card_declined}, {103, R.string.tab_busy}, {106, R.string.tab_already_paid},
                {101, R.string.unknown_tab}, {7, R.string.connectivity_issues}};
        for (int[] codeAndString : pay) {
            assertError(new PayTabExchange(context, gson, sessions, "v1", tab, usd, usd, usd, new CreditCard(), null),
                    codeAndString[0], "", codeAndString[1]);
        }
        assertError(new CancelTabExchange(context, tab, "v1", sessions, gson), 103, "", R.string.tab_busy);
        // With the same code 112, CancelTabExchange picks its string by the reply's message text.
        // "items ON tab" gives cancelling_voided_items and "Balance" gives
        // cancelling_non_zero_balance.
        assertError(new CancelTabExchange(context, tab, "v1", sessions, gson), 112, "items ON tab",
                R.string.cancelling_voided_items);
        assertError(new CancelTabExchange(context, tab, "v1", sessions, gson), 112, "Balance", R.string.cancelling_non_zero_balance);
    }
}

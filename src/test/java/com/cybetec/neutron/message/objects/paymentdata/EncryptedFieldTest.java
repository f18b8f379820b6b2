/*
 * Seals card data with EncryptedField, using the session's client private key and the venue's
 * signed public key, then opens it with kalium's Box under the other side's keys. The opened bytes
 * must equal the card data serialized as JSON by the module's own Gson.
 */
package com.cybetec.neutron.message.objects.paymentdata;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cybetec.neutron.NeutronModule;
import com.cybetec.neutron.message.objects.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Util;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedFieldTest {

    @Test
    public void theVenueOpensTheSealedCardWithItsSessionKeys() {
        // The module is built with nulls only to get the Gson it provides, so serialization
        // matches the production one.
        Gson gson = new NeutronModule(null, null).provideGson();
        KeyPair client = new KeyPair(), venue = new KeyPair();
        byte[] venuePublic = venue.getPublicKey().toBytes();
        // The venue's public key is passed as a signature followed by the key, signed by an
        // unrelated key.
        Session session = new Session(Util.merge(new SigningKey().sign(venuePublic), venuePublic),
                client.getPrivateKey().toBytes(), "chain", null, "v1");
        CreditCard card = new CreditCard();
        card.data.pan = "4444444444444444";
        card.data.expiration.year = 2020;

        JsonObject sealed = gson.toJsonTree(new EncryptedField(gson, session, card.data)).getAsJsonObject();
        // A Box made from the client's public key and the venue's private key derives the same
        // shared key as the client's private key with the venue's public key, so it opens what was
        // sealed.
        byte[] plain = new Box(client.getPublicKey(), venue.getPrivateKey()).decrypt(
                gson.fromJson(sealed.get("nonce"), byte[].class), gson.fromJson(sealed.get("ciphertext"), byte[].class));

        assertEquals(gson.toJson(card.data), new String(plain));
    }
}

package com.cybetec.neutron.message.objects.paymentdata;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.Session;

import java.nio.charset.Charset;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Random;

/**
 * A value sent only to the venue: its JSON is sealed in a NaCl box from this session's private key
 * to the venue's session public key, under a random 24-byte nonce. The venue opens it with its
 * session private key and the public key this client sent in SecretInit.
 */
public class EncryptedField {
    private static final int NONCE_SIZE = 24;

    @SerializedName("nonce")
    private byte[] nonce;

    @SerializedName("ciphertext")
    private byte[] ciphertext;

    public EncryptedField(Gson gson, Session session, Object data) {
        nonce = new Random().randomBytes(NONCE_SIZE);
        byte[] plain = gson.toJson(data).getBytes(Charset.forName("UTF-8"));
        ciphertext = new Box(session.getRemotePublicKey(), session.getLocalPrivateKey()).encrypt(nonce, plain);
    }
}

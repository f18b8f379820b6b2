/*
 * Sets up a session secret with a venue. createMessage makes a fresh key pair, signs its public
 * key with the local signing key and sends the result with the local key chain. handleOnResponse
 * builds the venue's chain from the root key given by NeutronModule.rootKey and checks the venue's
 * signed public key against it. Only if that check passes does it store a Session holding the
 * venue's signed public key, the local private key, the chain text and the venue id.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.cybetec.neutron.NeutronModule;
import com.cybetec.neutron.R;
import com.cybetec.neutron.SessionStore;
import com.cybetec.neutron.keys.InvalidChainException;
import com.cybetec.neutron.keys.KeyStore;
import com.cybetec.neutron.keys.NaclChain;
import com.cybetec.neutron.message.BaseAddress;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.command.SecretInitCommand;
import com.cybetec.neutron.message.objects.Session;
import com.cybetec.neutron.message.response.ResponseDataAdapter;
import com.cybetec.neutron.message.response.SecretInitResponse;

import org.abstractj.kalium.crypto.Util;
import org.abstractj.kalium.keys.KeyPair;

public class SecretInitExchange extends Exchange<SecretInitResponse, Boolean> {
  private KeyStore keyStore;
  private SessionStore sessionStore;
  /**
   * Set in createMessage and read in handleOnResponse, so the reply must answer the message this
   * exchange built; the private half ends up in the stored session.
   */
  private KeyPair sessionPair;
  private final String venueId;

  public SecretInitExchange(Context context, String venueId, KeyStore keyStore, Gson gson, SessionStore sessionStore) {
    super(context, gson);
    this.venueId = venueId;
    this.keyStore = keyStore;
    this.sessionStore = sessionStore;
  }

  @Override protected Message createMessage() {
    sessionPair = new KeyPair();
    byte[] signedPublic = keyStore.getSigningKey().sign(sessionPair.getPublicKey().toBytes());
    // merge appends the raw public key bytes after the signing output, so the command carries
    // both.
    signedPublic = Util.merge(signedPublic, sessionPair.getPublicKey().toBytes());

    final SecretInitCommand command = new SecretInitCommand(keyStore.getChain(), signedPublic);
    return new Message(BaseAddress.withVenueId(venueId), command);
  }

  @Override public Boolean handleOnResponse(SecretInitResponse response) {
    final String remoteChain = response.secretInitData.keys.getNaclChain();

    final NaclChain venueChain;
    try {
      venueChain = new NaclChain(NeutronModule.rootKey(1, "24NHfuQdKfww44TS4a06EKH6eOWFW5PdAolFv596CIw="), response.secretInitData.keys.getNaclChain());
    } catch (InvalidChainException e) {
      // A chain that fails validation is rethrown unchecked, so it propagates out of onResponse
      // instead of becoming a NeutronError.
      throw new RuntimeException(e);
    }

    // The signed public key arrives Base64-encoded without line wrapping.
    final byte[] remoteSignedPublic = Base64.decode(response.secretInitData.keys.getSignedPublic(), Base64.NO_WRAP);
    final boolean validChain = venueChain.verifySignedPublic(remoteSignedPublic);

    // Because && short-circuits, putSession runs only when the chain check passes; the result is
    // false if either step fails.
    return validChain && sessionStore.putSession(new Session(remoteSignedPublic, sessionPair.getPrivateKey().toBytes(), remoteChain, null, venueId));
  }

  @Override
  protected int getErrorMessage(ResponseDataAdapter responseData) {
    switch (responseData.getResponseCode()) {
      // Codes 1, 200 and 201 all map to venue-not-available.
      case 1:
      case 200:
      case 201:
        return R.string.venue_not_available;
      default:
        return super.getErrorMessage(responseData);
    }
  }
}

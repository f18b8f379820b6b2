/*
 * Enrolls this client with the key service by sending the verify key of the local signing key,
 * then stores the signed chain the server returns. Every error code maps to the same high-traffic
 * message.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;

import com.google.gson.Gson;
import com.cybetec.neutron.R;
import com.cybetec.neutron.keys.KeyStore;
import com.cybetec.neutron.message.BaseAddress;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.command.EnrollClientCommand;
import com.cybetec.neutron.message.response.EnrollClientResponse;
import com.cybetec.neutron.message.response.ResponseDataAdapter;

public class EnrollExchange extends Exchange<EnrollClientResponse, Boolean> {
  private final KeyStore keyStore;

  public EnrollExchange(Context context, Gson gson, KeyStore keyStore) {
    super(context, gson);
    this.keyStore = keyStore;
  }

  @Override public Message createMessage() {
    return new Message(BaseAddress.KEYMASTER, new EnrollClientCommand(keyStore.getSigningKey().getVerifyKey()));
  }

  @Override
  protected int getErrorMessage(ResponseDataAdapter responseData) {
    return R.string.high_traffic;
  }

  @Override protected Boolean handleOnResponse(EnrollClientResponse payloadResponse) {
    final String signedChain = payloadResponse.enrollData.signedChain;
    // The chain is stored as received; once storing returns, the result is always TRUE.
    keyStore.storeValidatedKeys(signedChain);
    return Boolean.TRUE;
  }
}

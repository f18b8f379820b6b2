/*
 * Opens a tab at a venue, backed by a credit card, and records the new tab's id in that venue's
 * session. createMessage encrypts the card data with the venue's session stored under a null tab
 * id, wraps it in a payment object and sends an open-tab command with the default tip. Several
 * response codes map to specific user messages.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;

import com.google.gson.Gson;
import com.cybetec.neutron.R;
import com.cybetec.neutron.SessionStore;
import com.cybetec.neutron.events.OpenedTab;
import com.cybetec.neutron.message.BaseAddress;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.command.OpenTabCommand;
import com.cybetec.neutron.message.objects.PaymentObject;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;
import com.cybetec.neutron.message.response.OpenTabResponse;
import com.cybetec.neutron.message.response.ResponseDataAdapter;

import java.math.BigDecimal;

public class OpenTabExchange extends Exchange<OpenTabResponse, OpenedTab> {
  private final String venueId;
  private final CreditCard creditCard;
  private final BigDecimal defaultTip;
  private final SessionStore sessionStore;

  public OpenTabExchange(Context context, SessionStore sessionStore, Gson gson, String venueId, CreditCard creditCard, BigDecimal defaultTip) {
    super(context, gson);
    this.venueId = venueId;
    this.creditCard = creditCard;
    this.defaultTip = defaultTip;
    this.sessionStore = sessionStore;
  }

  @Override protected Message createMessage() {
    // The session is looked up with a null tab id because no tab exists yet; on success,
    // handleOnResponse attaches the returned guid to that venue's session.
    final EncryptedField creditCardData = new EncryptedField(gson, sessionStore.getSession(venueId, null), creditCard.data);
    final PaymentObject paymentObject = new PaymentObject(creditCard.source, creditCardData);
    return new Message(BaseAddress.withVenueId(venueId),
      new OpenTabCommand(paymentObject, null, defaultTip));
  }

  @Override protected int getErrorMessage(ResponseDataAdapter responseData) {
    switch (responseData.getResponseCode()) {
      case 115:
        return R.string.venue_system_down;
      case 102:
        return R.string.card_not_accepted;
      // Codes 1 and 203 share the high-traffic message; any other unmapped code falls back to the
      // base text.
      case 1:
      case 203:
        return R.string.high_traffic;
      default:
        return super.getErrorMessage(responseData);
    }
  }

  @Override protected OpenedTab handleOnResponse(OpenTabResponse payloadResponse) {
    // The returned OpenedTab pairs the server's tab identifier with the venue id it was opened at.
    sessionStore.updateSessionWithTabId(venueId, payloadResponse.openTabData.tabIdentifier.guid);
    return new OpenedTab(payloadResponse.openTabData.tabIdentifier, venueId);
  }
}

/*
 * Pays a tab at a venue with a credit card, loyalty data and the given amounts, and clears the
 * tab's stored session once payment succeeds. The card data is encrypted with the session stored
 * for this venue and tab, then sent inside a pay-tab command. The server's payment confirmation is
 * the result. Decline and tab-state codes map to their own user messages.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;

import com.google.gson.Gson;
import com.cybetec.neutron.R;
import com.cybetec.neutron.SessionStore;
import com.cybetec.neutron.message.BaseAddress;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.command.PayTabCommand;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.PaymentObject;
import com.cybetec.neutron.message.objects.Session;
import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.message.objects.paymentdata.CreditCard;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;
import com.cybetec.neutron.message.response.PayTabResponse;
import com.cybetec.neutron.message.response.ResponseDataAdapter;

public class PayTabExchange extends Exchange<PayTabResponse, PaymentConfirmation> {
  private final String venueId;
  private final TabIdentifier tabIdentifier;
  private final Amount balanceDue;
  private final Amount paymentAmount;
  private final Amount additionalAmount;
  private final CreditCard creditCard;
  private final EncryptedField loyalty;
  private final SessionStore sessionStore;

  public PayTabExchange(
      Context context,
      Gson gson,
      SessionStore sessionStore,
      String venueId,
      TabIdentifier tabIdentifier,
      Amount balanceDue,
      Amount paymentAmount,
      Amount additionalAmount,
      CreditCard creditCard,
      EncryptedField loyalty) {
    super(context, gson);
    this.venueId = venueId;
    this.sessionStore = sessionStore;
    this.tabIdentifier = tabIdentifier;
    this.balanceDue = balanceDue;
    this.paymentAmount = paymentAmount;
    this.additionalAmount = additionalAmount;
    this.creditCard = creditCard;
    this.loyalty = loyalty;
  }

  @Override protected Message createMessage() {
    // The session is keyed by venue and this tab's guid, the same pair OpenTabExchange records
    // when a tab opens.
    final Session currentSession = sessionStore.getSession(venueId, tabIdentifier.guid);

    final EncryptedField creditCardData = new EncryptedField(gson, currentSession, creditCard.data);
    final PaymentObject paymentObject = new PaymentObject(creditCard.source, creditCardData);
    // The three amounts are passed through unchanged, in the order balance due, payment,
    // additional.
    final PayTabCommand command = new PayTabCommand(
        tabIdentifier,
        balanceDue,
        paymentAmount,
        additionalAmount,
        paymentObject, loyalty);
    return new Message(BaseAddress.withVenueId(venueId), command);
  }

  @Override protected PaymentConfirmation handleOnResponse(PayTabResponse payloadResponse) {
    // This checks the code inside payTabData, apart from the outer code already checked in
    // Exchange. The confirmation is returned either way, but session data is removed only when
    // this code is 0.
    if (payloadResponse.payTabData.responseCode == 0) {
      sessionStore.removeSessionData(venueId, tabIdentifier.guid);
    }
    return payloadResponse.payTabData.paymentConfirmation;
  }

  @Override protected int getErrorMessage(ResponseDataAdapter responseData) {
    switch (responseData.getResponseCode()) {
      case 102:
        return R.string.card_declined;
      case 103:
        return R.string.tab_busy;
      // Codes 104 and 106 both mean the tab is already paid, and 101 means an unknown tab.
      case 104:
      case 106:
        return R.string.tab_already_paid;
      case 101:
        return R.string.unknown_tab;
      default:
        return super.getErrorMessage(responseData);
    }
  }
}

/*
 * Cancels a tab at a venue and, on success, removes that tab's stored session data. It sends a
 * cancel command addressed to the venue, reports the outcome as a Boolean, and turns
 * cancel-specific response codes into user messages, falling back to the base message for any
 * other code.
 */
package com.cybetec.neutron.networking.exchanges;

import android.content.Context;

import com.google.gson.Gson;
import com.cybetec.neutron.R;
import com.cybetec.neutron.SessionStore;
import com.cybetec.neutron.message.BaseAddress;
import com.cybetec.neutron.message.Message;
import com.cybetec.neutron.message.command.CancelTabCommand;
import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.message.response.CancelTabResponse;
import com.cybetec.neutron.message.response.ResponseDataAdapter;

public class CancelTabExchange extends Exchange<CancelTabResponse, Boolean> {
  private TabIdentifier tabIdentifier;
  private String venueId;
  private SessionStore sessionStore;

  public CancelTabExchange(Context context, TabIdentifier tabIdentifier, String venueId, SessionStore sessionStore, Gson gson) {
    super(context, gson);
    this.tabIdentifier = tabIdentifier;
    this.sessionStore = sessionStore;
    this.venueId = venueId;
  }

  @Override protected Message createMessage() {
    final CancelTabCommand command = new CancelTabCommand(tabIdentifier);
    return new Message(BaseAddress.withVenueId(venueId), command);
  }

  @Override protected Boolean handleOnResponse(CancelTabResponse payloadResponse) {
    // Session data is removed only for code 0; the venue id together with the tab guid selects it.
    if (payloadResponse.getResponseCode() == 0) {
      sessionStore.removeSessionData(venueId, tabIdentifier.guid);
      return true;
    }
    return false;
  }

  @Override
  protected int getErrorMessage(ResponseDataAdapter responseData) {
    switch (responseData.getResponseCode()) {
      case 103:
        return R.string.tab_busy;
      // Code 112 splits on the server's message text: exactly "Items on tab", in any letter case,
      // gives the voided-items message, and any other text gives the non-zero-balance one. A null
      // message would throw.
      case 112:
        return getErrorMessageWhenTabHasItems(responseData);
      default:
        return super.getErrorMessage(responseData);
    }
  }

  private int getErrorMessageWhenTabHasItems(ResponseDataAdapter responseData) {
    if (responseData.getResponseMessage().equalsIgnoreCase("Items on tab")) {
      return R.string.cancelling_voided_items;
    } else {
      return R.string.cancelling_non_zero_balance;
    }
  }
}

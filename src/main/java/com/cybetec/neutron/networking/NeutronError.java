/*
 * Unchecked error that keeps the numeric response code of a failed server reply and a message for
 * the user, while its exception message embeds the raw reply text.
 */
package com.cybetec.neutron.networking;

import com.cybetec.neutron.message.response.ResponseData;

public class NeutronError extends RuntimeException {
  private final int responseCode;
  private final String errorMessage;

  public NeutronError(String rawResponseData, ResponseData responseData, String errorMessage) {
    super("Non-successful response received: " + rawResponseData);
    this.errorMessage = errorMessage;
    // The code is copied out of responseData at construction, so a null responseData throws here.
    this.responseCode = responseData.responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}

/*
 * Posts a referral code to the referrals endpoint and returns a ReferralResponse. Only a 200 body
 * is read as a Referral. Any other parseable status reads the body as a ReferralResponse itself,
 * which replaces the empty one when parsing yields an object.
 */
package com.elvitro.tabbedoutsdk.capi.request.promo;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.ReferralResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ReferralRequest extends CapiRequest {

  @SerializedName("code")
  private String mCode;

  public ReferralRequest(String code) {
    mCode = code;
  }

  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public ReferralResponse getResponse() throws IOException {

    String relativePath = "/api/v4/promotions/referrals/";

    HttpPost poster = new HttpPost(getRequestURI(relativePath));
    String json = mGson.toJson(this, ReferralRequest.class);
    poster.setEntity(new StringEntity(json));

    //run!
    readResponseDataAndStatusCode(mClient.post(poster));

    ReferralResponse referralResponse = new ReferralResponse();
    if (shouldTryToParseResponse()) {
      // A 2xx other than 200, such as 201, takes the else branch, so its body is read as a
      // ReferralResponse rather than as a Referral.
      if (statusCode == HttpStatus.SC_OK) {
        try {
          Referral referral = mGson.fromJson(mResponseData, Referral.class);
          referralResponse.setReferral(referral);
        } catch (JsonSyntaxException e) {
          String stackTrace = Log.getStackTraceString(e);
          SdkLog.e(stackTrace);
          // Code 1 marks a 200 reply whose body is not valid JSON for a Referral.
          referralResponse.setErrorCode(1);
        }
      } else {
        try {
          ReferralResponse parsed = mGson.fromJson(mResponseData, ReferralResponse.class);
          if (parsed != null) {
            referralResponse = parsed;
          }
        } catch (JsonSyntaxException e) {
          String stackTrace = Log.getStackTraceString(e);
          // Only logged, which leaves the empty response and the status mapping below to decide
          // the error.
          SdkLog.e(stackTrace);
        }
      }
    }

    setErrorFromHttpResponse(referralResponse);
    // A reply without a referral is an error (code 1); the mapping above clears the code on 2xx.
    if (!referralResponse.hasError() && referralResponse.getReferral() == null) {
      referralResponse.setErrorCode(1);
    }

    return referralResponse;
  }
}

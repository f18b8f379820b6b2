/*
 * Posts a body naming the refer-a-friend slug to the promotions endpoint and returns the resulting
 * Promotion inside a MyReferralCodeResponse. Unlike the other requests here, the HTTP status is
 * applied first, and the body is parsed only when that leaves no error.
 */
package com.elvitro.tabbedoutsdk.capi.request.promo;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.MyReferralCodeResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Requests the refer-a-friend promotion.
 */
public class MyReferralCodeRequest extends CapiRequest {

  private static String refer_a_friend = "refer-a-friend";

  /**
   * Serialized under the name slug, so the body carries slug set to refer-a-friend.
   */
  @SerializedName("slug")
  private String mSlug = MyReferralCodeRequest.refer_a_friend;

  public MyReferralCodeRequest() {
  }

  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public MyReferralCodeResponse getResponse() throws IOException {

    String relativePath = "/api/v4/promotions/";

    HttpPost poster = new HttpPost(getRequestURI(relativePath));
    String json = mGson.toJson(this, MyReferralCodeRequest.class);
    poster.setEntity(new StringEntity(json));

    //run!
    readResponseDataAndStatusCode(mClient.post(poster));

    MyReferralCodeResponse referralResponse = new MyReferralCodeResponse();
    // Applying the status before parsing works here because the response object is never replaced
    // afterwards. Parsing only adds the promotion to it.
    setErrorFromHttpResponse(referralResponse);

    if (!referralResponse.hasError()) {
      Promotion promotion;
      try {
        promotion = mGson.fromJson(mResponseData, Promotion.class);
        referralResponse.setPromotion(promotion);
      } catch (JsonSyntaxException e) {
        String stackTrace = Log.getStackTraceString(e);
        SdkLog.e(stackTrace);
        // A malformed body turns an otherwise successful reply into error code 1.
        referralResponse.setErrorCode(1);
      }
    }

    return referralResponse;
  }
}

/*
 * Fetches one page of promotion history with a GET and parses it into a PromotionHistoryResponse.
 * With no URL supplied, the first-page URL is built from the promotions endpoint plus a size of
 * PROMO_HISTORY_PAGE_SIZE. A URL given to the constructor is used unchanged. The HTTP status is
 * applied after parsing because parsing may replace the response object.
 */
package com.elvitro.tabbedoutsdk.capi.request.promo;

import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.PromotionHistoryResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class PromotionHistoryRequest extends CapiRequest {

  public static final int PROMO_HISTORY_PAGE_SIZE = 10;
  /**
   * With a page size of 10, this is ?history&size=10.
   */
  private static final String PROMO_HISTORY_SUFFIX = "?history&size=" + PROMO_HISTORY_PAGE_SIZE;

  private String mRequestUrl;

  public PromotionHistoryRequest() {
  }

  public PromotionHistoryRequest(String url) {
    mRequestUrl = url;
  }

  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public PromotionHistoryResponse getResponse() throws IOException {

    if (TextUtils.isEmpty(mRequestUrl)) {
      // The built URL is stored, so a later call on the same instance reuses it.
      mRequestUrl = getRequestURI("/api/v4/promotions/") + PROMO_HISTORY_SUFFIX;
    }

    HttpGet getter = new HttpGet(mRequestUrl);

    //run request
    readResponseDataAndStatusCode(mClient.get(getter));

    PromotionHistoryResponse promoResponse = new PromotionHistoryResponse();
    if (shouldTryToParseResponse()) {
      //parse json
      try {
        promoResponse = mGson.fromJson(mResponseData, PromotionHistoryResponse.class);
        // Gson yields null for an empty body, which would otherwise reach setErrorFromHttpResponse
        // as null.
        if (promoResponse == null) {
          promoResponse = new PromotionHistoryResponse();
        }
      } catch (JsonSyntaxException e) {
        String stackTrace = Log.getStackTraceString(e);
        SdkLog.e(stackTrace);
        promoResponse.setErrorCode(1);
      }
    }

    //set http status code, errors and messages from the CAPI
    setErrorFromHttpResponse(promoResponse);
    return promoResponse;
  }

}

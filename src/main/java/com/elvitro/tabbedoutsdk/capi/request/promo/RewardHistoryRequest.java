/*
 * Fetches one page of reward progress history with a GET and parses it into a
 * RewardHistoryResponse. Without a supplied URL, the request goes to the rewards progress endpoint
 * with a page size of REWARD_HISTORY_PAGE_SIZE. A URL passed to the constructor is used as given.
 * Parsing runs before the status is applied because it can replace the response object.
 */
package com.elvitro.tabbedoutsdk.capi.request.promo;

import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.RewardHistoryResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class RewardHistoryRequest extends CapiRequest {

  public static final int REWARD_HISTORY_PAGE_SIZE = 10;
  /**
   * Expands to ?history&size=10 at the current page size.
   */
  private static final String REWARD_HISTORY_SUFFIX = "?history&size=" + REWARD_HISTORY_PAGE_SIZE;

  private String mRequestUrl;

  public RewardHistoryRequest() {
  }

  public RewardHistoryRequest(String url) {
    mRequestUrl = url;
  }

  /**************************************************************************************************
   *                                        SEND REQUEST
   *************************************************************************************************/

  @Override
  public RewardHistoryResponse getResponse() throws IOException {
    if (TextUtils.isEmpty(mRequestUrl)) {
      // Stored back into the field, so the built URL is reused on later calls to the same
      // instance.
      mRequestUrl = getRequestURI("/api/v4/rewards/progress/") + REWARD_HISTORY_SUFFIX;
    }

    HttpGet getter = new HttpGet(mRequestUrl);

    //run request
    readResponseDataAndStatusCode(mClient.get(getter));

    RewardHistoryResponse historyResponse = new RewardHistoryResponse();
    if (shouldTryToParseResponse()) {
      //parse json
      try {
        historyResponse = mGson.fromJson(mResponseData, RewardHistoryResponse.class);
        if (historyResponse == null) {
          historyResponse = new RewardHistoryResponse();
        }
      } catch (JsonSyntaxException e) {
        String stackTrace = Log.getStackTraceString(e);
        SdkLog.e(stackTrace);
        // On a syntax error, the fresh instance made above is kept and marked with code 1.
        historyResponse.setErrorCode(1);
      }
    }

    //set http status code, errors and messages from the CAPI
    setErrorFromHttpResponse(historyResponse);
    return historyResponse;
  }

}

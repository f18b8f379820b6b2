/*
 * Fetches one tab by key with a GET and turns the reply into a TabDetailsResponse. The request can
 * ask for the future, offers and present sections. After the first call it keeps polling while the
 * server answers 202, each time sleeping for the Refresh time and then requesting the Location
 * URL. The last body is parsed as a Tab. 404 and 503 replies are read as a CapiResponse for the
 * server's message and are then given fixed error codes.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

public class
TabDetailsRequest extends CapiRequest {
    private String mKey;
    /**
     * The constructor sets both flags to true and nothing shown changes them, so getResponse
     * always takes the future-with-offers branch.
     */
    private boolean mRequestFuture;
    private boolean mRequestOffers;

    /**
     * Default c'tor, creates a request with the future section.
     * In the future section the algorithm is set to even-split, and
     * the offers and present are requested.
     * @param key the key of the tab we want to fetch
     */
    public TabDetailsRequest(String key){
        super();
        mKey = key;
        mRequestFuture = true;
        mRequestOffers = true;
    }

    @Override
    public TabDetailsResponse getResponse() throws IOException{
        Uri.Builder uriBuilder = new Uri.Builder()
                .path("/api/v4/tabs/")
                .appendPath(mKey)
                .appendPath("");

        // Each section flag is sent as a query parameter with an empty value, so its presence
        // alone selects it. With both flags true the query carries future, offers, present and
        // algorithm=even-split.
        if (mRequestFuture) {
            uriBuilder.appendQueryParameter("future", "");
            if (mRequestOffers) {
                uriBuilder.appendQueryParameter("offers", "").
                        appendQueryParameter("present", "");
            }
            uriBuilder.appendQueryParameter("algorithm", "even-split");
        } else if (mRequestOffers){
            uriBuilder.appendQueryParameter("offers", "").
                    appendQueryParameter("present", "");
        }

        Uri uri = uriBuilder.build();

        HttpGet httpGet = new HttpGet(getRequestURI(uri.toString()));

        // The loop and the parsing below read statusCode, mHttpResponse and mResponseData after
        // this call.
        readResponseDataAndStatusCode(mClient.get(httpGet));
        // while status code is 202 and the request wasn't sent 60 times (max):
        // read the "Location" and "Refresh" headers, wait for the refresh time
        // and send the request again to the location url
        int i = 0;
        // Because of the pre-increment the first poll runs with i=1, so at most
        // MAX_ATTEMPTS_TO_RECEIVE_RESPONSE - 1 polls follow the first request. A 202 without a
        // Location header does not sleep, so the loop uses up its attempts without pausing.
        while (statusCode == 202 && ++i < MAX_ATTEMPTS_TO_RECEIVE_RESPONSE) {
            Header[] allHeaders = mHttpResponse.getAllHeaders();
            if (allHeaders != null) {
                String locationUrl = "";
                // Without a Refresh header the wait is one second. A Refresh header with an empty
                // value falls back to DEFAULT_REFRESH_TIME_MILLIS.
                String refreshTimeoutSeconds = "1";
                for (Header header : allHeaders) {
                    if (header.getName().equalsIgnoreCase("Location")) {
                        locationUrl = header.getValue();
                    } else if (header.getName().equalsIgnoreCase("Refresh")) {
                        refreshTimeoutSeconds = header.getValue();
                    }
                }

                if (!TextUtils.isEmpty(locationUrl)) {
                    try {
                        long refreshTimeoutMs;
                        if (TextUtils.isEmpty(refreshTimeoutSeconds)) {
                            refreshTimeoutMs = DEFAULT_REFRESH_TIME_MILLIS;
                        } else {
                            // Refresh is read as seconds and may be fractional: "2.5" gives 2500
                            // ms. A non-numeric value throws, and the catch below logs it.
                            refreshTimeoutMs = (long) (Double.parseDouble(refreshTimeoutSeconds) * 1000);
                        }
                        SystemClock.sleep(refreshTimeoutMs);
                        HttpGet refreshHttpGet = new HttpGet(getModifiedUrl(locationUrl));
                        readResponseDataAndStatusCode(mClient.get(refreshHttpGet));
                    } catch (Exception e) {
                        SdkLog.e(Log.getStackTraceString(e));
                    }
                }
            }
        }
        TabDetailsResponse tabDetailsResponse = new TabDetailsResponse();
        // Gson returns null for an empty body, and that case is treated like malformed JSON: both
        // set error code 1. Only a non-null Tab lets the HTTP status set the error.
        if (shouldTryToParseResponse()){
            try {
                Tab tab = mGson.fromJson(mResponseData, Tab.class);
                tabDetailsResponse.setTab(tab);
                if (tab == null) {
                    tabDetailsResponse.setErrorCode(1);
                } else {
                    setErrorFromHttpResponse(tabDetailsResponse);
                }
            }catch (JsonSyntaxException ex){
                SdkLog.e(Log.getStackTraceString(ex));
                tabDetailsResponse.setErrorCode(1);
            }
        }else{
            // For a 404 or 503 reply the body's message is kept, but its code is overwritten: 404
            // becomes 101 and 503 becomes 13. If the body does not parse, only the fixed code is
            // set.
            if (statusCode == HttpURLConnection.HTTP_NOT_FOUND || statusCode == HttpURLConnection.HTTP_UNAVAILABLE){
                CapiResponse capiResponse = null;
                try {
                    capiResponse = mGson.fromJson(mResponseData, CapiResponse.class);
                } catch (JsonSyntaxException ex) {
                    SdkLog.e(Log.getStackTraceString(ex));
                }
                if (capiResponse != null) {
                    tabDetailsResponse.setErrorMessage(capiResponse.getErrorMessage());
                    tabDetailsResponse.setErrorCode(capiResponse.getErrorCode());
                }
                if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                    tabDetailsResponse.setErrorCode(101);
                } else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE){
                    tabDetailsResponse.setErrorCode(13);
                }
            }else {
                // Any other status is mapped through setErrorFromHttpResponse.
                setErrorFromHttpResponse(tabDetailsResponse);
            }
        }
        return tabDetailsResponse;
    }
}

/*
 * Fetches one tab by key with a single GET that asks for an even split, and converts the reply
 * into a TabDetailsResponse. Unlike TabDetailsRequest it sends no future, offers or present
 * parameters and does not poll on 202. The body is parsed as a Tab. 404 and 503 replies are read
 * as a CapiResponse for the server's message and are then given fixed error codes.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import android.net.Uri;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpGet;

public class
TabRequest extends CapiRequest {
    private String mKey;

    /**
     * Creates a request for a tab, with the algorithm set to even-split.
     * @param key the key of the tab we want to fetch
     */
    public TabRequest(String key){
        super();
        mKey = key;
    }

    @Override
    public TabDetailsResponse getResponse() throws IOException{
        // The empty final segment adds a trailing slash, so the key "abc" yields
        // /api/v4/tabs/abc/?algorithm=even-split before getRequestURI is applied.
        Uri.Builder uriBuilder = new Uri.Builder()
                .path("/api/v4/tabs/")
                .appendPath(mKey)
                .appendPath("")
                .appendQueryParameter("algorithm", "even-split");
        Uri uri = uriBuilder.build();

        HttpGet httpGet = new HttpGet(getRequestURI(uri.toString()));

        readResponseDataAndStatusCode(mClient.get(httpGet));
        TabDetailsResponse tabDetailsResponse = new TabDetailsResponse();
        // A null Tab, as Gson returns for an empty body, and malformed JSON both give error code
        // 1. Only a parsed Tab lets the HTTP status decide the error.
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
            // A 404 or 503 reply may still carry a JSON error. Its message is kept but its code is
            // overwritten: 404 becomes 101 and 503 becomes 13. If that body fails to parse, only
            // the fixed code is set.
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
                // Any other unparsed status is mapped through setErrorFromHttpResponse.
                setErrorFromHttpResponse(tabDetailsResponse);
            }
        }
        return tabDetailsResponse;
    }
}

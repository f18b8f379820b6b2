/*
 * Fetches tab history with a GET and parses it into a TabHistoryResponse. With no URL given it
 * requests the history path with a page size of ten. A caller may instead pass a complete URL,
 * which is used as is.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class
TabHistoryRequest extends CapiRequest {

    public static final int TAB_HISTORY_PAGE_SIZE = 10;
    /**
     * This is appended after the URI from getRequestURI, giving the query ?history&size=10.
     */
    private static final String TAB_HISTORY_SUFFIX = "?history&size=" + TAB_HISTORY_PAGE_SIZE;
    private String mRequestUrl;

    public TabHistoryRequest() {}
    public TabHistoryRequest (String requestUrl) {
        mRequestUrl = requestUrl;
    }

    @Override
    public TabHistoryResponse getResponse() throws IOException{
        // The default URL is stored in mRequestUrl, so a later call to getResponse reuses it
        // without rebuilding it.
        if (TextUtils.isEmpty(mRequestUrl)) {
            mRequestUrl = getRequestURI("/api/v4/tabs/") + TAB_HISTORY_SUFFIX;
        }

        HttpGet httpGet = new HttpGet(mRequestUrl);

        readResponseDataAndStatusCode(mClient.get(httpGet));

        TabHistoryResponse tabHistoryResponse = new TabHistoryResponse();
        if (shouldTryToParseResponse()){
            try {
                tabHistoryResponse = mGson.fromJson(mResponseData, TabHistoryResponse.class);
                if (tabHistoryResponse == null) {
                    // mGson.fromJson can return null, e.g. for an empty response
                    tabHistoryResponse = new TabHistoryResponse();
                }
            }catch (JsonSyntaxException ex){
                SdkLog.e(Log.getStackTraceString(ex));
                // After malformed JSON the empty response carries error code 1.
                tabHistoryResponse.setErrorCode(1);
            }
        }
        // The HTTP status is applied on every path, including when parsing was skipped or failed.
        setErrorFromHttpResponse(tabHistoryResponse);
        return tabHistoryResponse;
    }
}

/*
 * Lists the tabs at one venue with a GET, optionally only the open ones, and parses the list into
 * a TabHistoryResponse. The venue id is passed through ValidationUtils.requireNonNull at
 * construction, and the URL is rebuilt on each call to getResponse.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import android.support.annotation.NonNull;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.ValidationUtils;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class
TabsByVenueRequest extends CapiRequest {

    private Long mVenueId;
    private boolean mOnlyOpened;

    public TabsByVenueRequest(@NonNull Long venueId, boolean onlyOpen) {
        super();
        mVenueId = ValidationUtils.requireNonNull(venueId);
        mOnlyOpened = onlyOpen;
    }

    @Override
    public TabHistoryResponse getResponse() throws IOException {
        String url = "/api/v4/tabs/";
        // For venue 42 with onlyOpen true the path becomes /api/v4/tabs/?venue=42&open. With
        // onlyOpen false the &open flag is left off.
        if (mVenueId != null) {
            url += "?venue=" + mVenueId;
            if (mOnlyOpened) {
                url += "&open";
            }
        }

        HttpGet httpGet = new HttpGet(getRequestURI(url));

        readResponseDataAndStatusCode(mClient.get(httpGet));

        TabHistoryResponse tabHistoryResponse = new TabHistoryResponse();
        if (shouldTryToParseResponse()) {
            try {
                tabHistoryResponse = mGson.fromJson(mResponseData, TabHistoryResponse.class);
                if (tabHistoryResponse == null) {
                    // mGson.fromJson can return null, e.g. for an empty response
                    tabHistoryResponse = new TabHistoryResponse();
                }
            } catch (JsonSyntaxException ex) {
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

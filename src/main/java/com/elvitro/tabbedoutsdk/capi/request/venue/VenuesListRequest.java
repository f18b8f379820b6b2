/*
 * Builds a paged venue search URL with optional coordinates and encoded search text plus fixed
 * active, online and offer flags, then maps the JSON body into a VenuesListResponse with Gson and
 * attaches the response headers. Malformed JSON gives error code 1, the HTTP status then sets the
 * error, and a 404 is cleared to 0.
 */
package com.elvitro.tabbedoutsdk.capi.request.venue;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class VenuesListRequest extends CapiRequest {

    private double mLatitude;
    private double mLongitude;
    /**
     * No setter is shown, so every request sends active=true.
     */
    private boolean mActive = true;
    private int mPage = 1;
    private String mSearchString;

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    public void setPage(int aPage) {
        mPage = aPage;
    }

    public VenuesListResponse getResponse() throws IOException {
        String url = "/api/v4/venues/?page=" + mPage;
        // Both coordinates must be non-zero to be sent; a longitude of exactly 0.0 drops the
        // location.
        if (mLatitude != 0.0 && mLongitude != 0.0) {
            url += (addParameter("latitude", mLatitude + ""));
            url += (addParameter("longitude", mLongitude + ""));
        }

        if (!TextUtils.isEmpty(mSearchString)) {
            // Uri.encode escapes the text, e.g. "pizza bar" becomes "pizza%20bar".
            url += (addParameter("q", Uri.encode(mSearchString)));
        }

        url += addParameter("active", String.valueOf(mActive));
        // Sent with an empty value, giving "&online=".
        url += addParameter("online", "");
        // Offer flags are bare keys and are dropped while the sandbox is active.
        url += SandboxController.getInstance().isActive() ? "" : "&present&future&offers";

        HttpGet getter = new HttpGet(getRequestURI(url));
        readResponseDataAndStatusCode(mClient.get(getter));
        VenuesListResponse capiResponse = new VenuesListResponse();

        if (shouldTryToParseResponse()) {
            try {
                capiResponse = mGson.fromJson(mResponseData,VenuesListResponse.class);
                if (capiResponse == null) {
                    capiResponse = new VenuesListResponse();
                }
                // The Gson result replaces the placeholder, and headers are copied only after a
                // successful parse.
                capiResponse.setHeaders(mHttpResponse.getAllHeaders());
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                capiResponse.setErrorCode(1);
            }
        }

        setErrorFromHttpResponse(capiResponse);
        // Overrides the status-derived error so a 404 ends with code 0.
        if (statusCode == 404) {
            capiResponse.setErrorCode(0);
        }

        return capiResponse;
    }

    private String addParameter(String parameter, String value) {
        return "&" + parameter + "=" + value;
    }
}

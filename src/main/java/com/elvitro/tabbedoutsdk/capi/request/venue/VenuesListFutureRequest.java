/*
 * Fetches a venue list the server may still be preparing. The poll URL comes either from a given
 * future URL or from the Location header of earlier response headers, whose Refresh header sets
 * the wait. After one GET it keeps re-requesting while the status is 202 and less than 30 seconds
 * have passed, then parses the last body into a VenuesListResponse with Gson. JSON syntax errors
 * give code 1, the HTTP status then sets the error, and a 404 is cleared to 0.
 */
package com.elvitro.tabbedoutsdk.capi.request.venue;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

public class VenuesListFutureRequest extends CapiRequest {

    private String mRefreshValue;
    private HttpGet mGetter;
    private Header[] mHeaders;
    private String mLocationUrl;
    private String mFuture;
    /**
     * The 30000 ms cap is measured from the start of polling, not from the first GET.
     */
    private final int FUTURE_TIMEOUT = 30 * 1000;

    public VenuesListFutureRequest(Header[] aHeaders, String aFuture) {
        mHeaders = aHeaders;
        mFuture = aFuture;
    }

    public VenuesListResponse getResponse() throws IOException {
        // Default wait of one second per poll; when a future URL is given the headers are never
        // read, so that path always waits one second.
        mRefreshValue = "1";
        if (mFuture == null) {
            // mHeaders must be non-null when no future URL is given; without a Location header
            // mLocationUrl stays null.
            for (Header header : mHeaders) {
                if (header.getName().equalsIgnoreCase("Location")) {
                    mLocationUrl = header.getValue();
                } else if (header.getName().equalsIgnoreCase("Refresh")) {
                    mRefreshValue = header.getValue();
                }
            }
        } else{
            mLocationUrl = mFuture;
        }

        mGetter = new HttpGet(getModifiedUrl(mLocationUrl));
        readResponseDataAndStatusCode(mClient.get(mGetter));
        // Polling overwrites the response data and status, so the parsing below uses the last
        // poll's result.
        runCapiFutureRequests();
        VenuesListResponse capiResponse = new VenuesListResponse();
        if (shouldTryToParseResponse()) {
            try {
                capiResponse = mGson.fromJson(mResponseData,VenuesListResponse.class);
                if (capiResponse == null) {
                    capiResponse = new VenuesListResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                capiResponse.setErrorCode(1);
            }
        }

        setErrorFromHttpResponse(capiResponse);
        if (statusCode == 404) {
            capiResponse.setErrorCode(0);
        }

        return capiResponse;
    }

    // Polls the location URL while the server answers 202, waiting the "Refresh" seconds between tries.
    private void runCapiFutureRequests() {
        long aStartingTime = System.currentTimeMillis();

        while (hasFuture(aStartingTime)) {
            if (!TextUtils.isEmpty(mLocationUrl)) {
                try {
                    mGetter = new HttpGet(getModifiedUrl(mLocationUrl));

                    // Refresh is read as seconds and may be fractional, e.g. "2.5" sleeps 2500 ms;
                    // an empty value falls back to DEFAULT_REFRESH_TIME_MILLIS, and a non-numeric
                    // one throws before the sleep and is logged.
                    SystemClock.sleep(TextUtils.isEmpty(mRefreshValue) ? DEFAULT_REFRESH_TIME_MILLIS : (long) (Double.parseDouble(mRefreshValue) * 1000));

                    readResponseDataAndStatusCode(mClient.get(mGetter));

                } catch (NumberFormatException e) {
                    SdkLog.e(Log.getStackTraceString(e));
                } catch (IOException e) {
                    SdkLog.e(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * True only while the last status is 202 and fewer than FUTURE_TIMEOUT ms have passed since
     * the given start; e.g. 29999 ms after it gives true, 30000 gives false.
     */
    private boolean hasFuture(long terminatingTime) {
        boolean aReturn = false;

        if (statusCode == 202) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - terminatingTime) < (long) FUTURE_TIMEOUT) {
                aReturn = true;
            }
        }

        return aReturn;
    }
}

/*
 * Fetches one venue by numeric id with a GET and deserialises the whole body into a Venue via
 * Gson. Malformed JSON sets error code 1, then the HTTP status sets the error, and a 404 is
 * cleared to 0 last.
 */
package com.elvitro.tabbedoutsdk.capi.request.venue;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

public class VenueRequest extends CapiRequest {

    private long mVenueId;

    public VenueRequest(long venueId) {
        mVenueId = venueId;
    }

    public VenueResponse getResponse() throws IOException {
        // The id is appended directly, e.g. 42 gives /api/v4/venues/42.
        String url = "/api/v4/venues/" + mVenueId;
        HttpGet getter = new HttpGet(getRequestURI(url));
        readResponseDataAndStatusCode(mClient.get(getter));
        VenueResponse capiResponse = new VenueResponse();

        if (shouldTryToParseResponse()) {
            try {
                Venue venue = mGson.fromJson(mResponseData,Venue.class);

                if (capiResponse == null) {
                    capiResponse = new VenueResponse();
                }
                capiResponse.setVenue(venue);
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                capiResponse.setErrorCode(1);
            }
        }
        setErrorFromHttpResponse(capiResponse);
        // Checked after setErrorFromHttpResponse so that 0 wins for a 404.
        if (statusCode == 404) {
            capiResponse.setErrorCode(0);
        }
        return capiResponse;
    }
}

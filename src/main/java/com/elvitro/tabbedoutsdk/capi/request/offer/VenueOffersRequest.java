/*
 * Loads one venue by GET on the venues endpoint filtered by id, asking for its offers only outside
 * sandbox mode. While the status is 202, it sleeps for the Refresh header's seconds and fetches
 * the Location URL. It then parses the last body as a venue list and wraps the first entry in a
 * VenueOffersResponse. Each failure path returns null instead of an error-coded response: a bad
 * refresh value, an unparsable body, or no results.
 */
package com.elvitro.tabbedoutsdk.capi.request.offer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueOffersResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class VenueOffersRequest extends CapiRequest {
    private static final String ACCEPTED_HEADER_KEY = "Location";
    private static final String REFRESH_TIME_HEADER_KEY = "Refresh";
    /**
     * Used when a 202 carries no Refresh header, so the default wait is one second.
     */
    public static final String DEFAULT_REFRESH_VALUE = "1";

    private Long mVenueId;

    public VenueOffersRequest(Long venueId) {
        this.mVenueId = venueId;
    }

    @Override
    public VenueOffersResponse getResponse() throws IOException {
        String optional = "";
        // In sandbox mode the offer flags are left off, so only the plain venue lookup is sent.
        if (!SandboxController.getInstance().isActive()) {
            optional = "&present&future&offers";
        }

        // For id 42 outside sandbox this gives "/api/v4/venues/?id=42&present&future&offers".
        String urlWithKeyAndToken = "/api/v4/venues/" + "?id=" + this.mVenueId + optional;

        HttpGet httpGet = new HttpGet(this.getRequestURI(urlWithKeyAndToken));
        HttpResponse virtualResponse = this.mClient.get(httpGet);

        this.readResponseDataAndStatusCode(virtualResponse);

        // poll while the server answers 202 Accepted, up to 60 attempts
        int times = 0;
        // Because the counter is pre-incremented, at most MAX_ATTEMPTS_TO_RECEIVE_RESPONSE minus
        // one follow-up GETs are made. Passes with no headers or no Location use up attempts
        // without sending a request.
        while (this.statusCode == 202 && (++times) < MAX_ATTEMPTS_TO_RECEIVE_RESPONSE) {
            Header[] headerList = this.mHttpResponse.getAllHeaders();

            if (headerList == null) {
                continue;
            }

            // check response headers
            String acceptedUrl = "";
            String refreshTime = DEFAULT_REFRESH_VALUE;
            for (Header header : headerList) {
                if (header.getName().equalsIgnoreCase(ACCEPTED_HEADER_KEY)) {
                    acceptedUrl = header.getValue();
                } else if (header.getName().equalsIgnoreCase(REFRESH_TIME_HEADER_KEY)) {
                    refreshTime = header.getValue();
                }
            }

            if (TextUtils.isEmpty(acceptedUrl)) {
                continue;
            }

            // make future call
            try {
                long waitTime;
                // An empty Refresh value falls back to DEFAULT_REFRESH_TIME_MILLIS. Otherwise
                // "0.5" sleeps for 500 ms.
                if (TextUtils.isEmpty(refreshTime)) {
                    waitTime = DEFAULT_REFRESH_TIME_MILLIS;
                } else {
                    double refreshValue = Double.parseDouble(refreshTime);
                    waitTime = (long) (refreshValue * 1000.0);
                }

                SystemClock.sleep(waitTime);

                HttpGet futureCall = new HttpGet(this.getModifiedUrl(acceptedUrl));
                virtualResponse = this.mClient.get(futureCall);

                this.readResponseDataAndStatusCode(virtualResponse);
            } catch (NumberFormatException nfe) {
                // The message is read from the app's string resources, so SdkConfigController must
                // already hold an app context when this runs.
                String errorMessage =
                        SdkConfigController.getInstance().getAppContext()
                                .getString(R.string.tosdk_error_invalid_refresh_time);

                SdkLog.e(errorMessage);
                return null;
            }
        }

        VenuesListResponse venuesListResponse;
        try {
            // The body is parsed whatever the final status is, including a 202 left after the
            // attempts run out. A parse error returns null.
            if (!(this.mGson instanceof Gson)) {
                venuesListResponse = this.mGson.fromJson(this.mResponseData,
                        VenuesListResponse.class);
            } else {
                venuesListResponse = GsonInstrumentation.fromJson(this.mGson,
                        this.mResponseData, VenuesListResponse.class);
            }
        } catch (JsonParseException jpe) {
            SdkLog.e("Unable to parse venue offers response");
            return null;
        }

        Venue venueWithOffers = null;
        // Only the first result is used, and any further venues in the list are ignored.
        if (venuesListResponse == null ||
                venuesListResponse.getResults() == null ||
                venuesListResponse.getResults().size() == 0) {
            return null;
        } else {
            venueWithOffers = venuesListResponse.getResults().get(0);
        }

        VenueOffersResponse venueOffersResponse = new VenueOffersResponse();
        venueOffersResponse.setVenue(venueWithOffers);
        return venueOffersResponse;
    }
}

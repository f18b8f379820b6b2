/*
 * Builds a paged GET to the tiles endpoint, optionally with coordinates and offer flags, and turns
 * the JSON array reply into a TilesResponse holding nearby venues, open tabs and marquee banner
 * URLs. getResponse reads the body twice: the first pass only records the nearby-venues "future"
 * URL, and the second builds the lists. For each open tab it also blocks on a VenueRequest to
 * attach full venue details, so one call costs an extra round trip per open tab. Error codes come
 * from the HTTP status, with 404 reset to 0.
 */
package com.elvitro.tabbedoutsdk.capi.request.venue;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.BrandPresenceBannerUrlsFinder;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.TilesResponse;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TilesRequest extends CapiRequest {

    public static final String FIELD_RESULTS = "results";
    private static final String FIELD_FUTURE = "future";
    private static final String FIELD_ID = "id";

    //keys
    private static final String FIELD_NEARBY_VENUES = "nearby_venues";
    private static final String FIELD_OPEN_TABS = "open_tabs";
    private static final String FIELD_UNREAD_MESSAGES = "unread_messages";
    private static final String FIELD_MARQUEES = "marquees";

    //parameters
    private static final String PARAM_LATITUDE = "latitude";
    private static final String PARAM_LONGITUDE = "longitude";
    private static final String PARAM_SIZE = "size";
    private static final String PARAM_PAGE = "page";

    private double mLatitude;
    private double mLongitude;
    private String mFutureUrl;
    /**
     * Starts at page 1 until setPage overrides it.
     */
    private int mPage = 1;
    private boolean mRequestOffers = true;

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }


    public void setPage(int aPage) {
        mPage = aPage;
    }

    public TilesResponse getResponse() throws IOException {
        String url = "/api/v4/tiles/?page=" + mPage;
        // Coordinates are sent only when both are non-zero, so a latitude of exactly 0.0 sends no
        // location and no size.
        if (mLatitude != 0.0 && mLongitude != 0.0) {
            url += (addParameter(PARAM_LATITUDE,mLatitude + ""));
            url += (addParameter(PARAM_LONGITUDE,mLongitude + ""));
            // The page size of 100 is attached only together with coordinates.
            url += (addParameter(PARAM_SIZE,"100"));
        }

        // The offer flags are bare query keys with no values, and they are left out while the
        // sandbox controller is active.
        if (mRequestOffers && !SandboxController.getInstance().isActive()) {
            url += "&present&future&offers";
        }

        // Reset so that a future URL from an earlier call does not carry over; it stays empty
        // unless a nearby_venues tile is found, and becomes null if that tile's future is JSON
        // null.
        mFutureUrl = "";
        HttpGet getter = new HttpGet(getModifiedUrl(getRequestURI(url)));
        readResponseDataAndStatusCode(mClient.get(getter));
        if (shouldTryToParseResponse()) {
            try {
                // First pass: a JSONException here returns null rather than a response object, so
                // callers must handle a null result.
                JSONArray jsonArray = new JSONArray(mResponseData);
                for (int i = 0; i < jsonArray.length();i ++) {
                    JSONObject tilesTabs = jsonArray.getJSONObject(i);
                    String key = tilesTabs.getString(FIELD_ID);

                    if (key.equalsIgnoreCase(FIELD_NEARBY_VENUES)){
                        // If several nearby_venues tiles appear, the last one wins.
                        mFutureUrl = tilesTabs.isNull(FIELD_FUTURE) ? null : tilesTabs.getString(FIELD_FUTURE);
                    }
                }
            } catch (JSONException e) {
                SdkLog.e(Log.getStackTraceString(e));
                return null;
            }
        }

        // Second pass: the lists and the finder are created even when parsing is skipped, but they
        // are attached to the response only inside the try.
        TilesResponse capiResponse = new TilesResponse();
        ArrayList<Venue> venues = new ArrayList<Venue>();
        ArrayList<Tab> openTabs = new ArrayList<Tab>();
        BrandPresenceBannerUrlsFinder brandPresenceBannerUrlsFinder = new BrandPresenceBannerUrlsFinder();
        if (shouldTryToParseResponse()) {
            try {
                JSONArray jsonArray = new JSONArray(mResponseData);
                for (int i = 0; i < jsonArray.length();i ++) {
                    JSONObject tilesTabs = jsonArray.getJSONObject(i);
                    String key = tilesTabs.getString(FIELD_ID);

                    // Marquee tiles go to the banner finder, which fills the finder and
                    // capiResponse, and they skip the results handling below.
                    if (key.equalsIgnoreCase(FIELD_MARQUEES)) {
                        brandPresenceBannerUrlsFinder.findBannersUrls(tilesTabs, capiResponse);
                        continue;
                    }

                    // unread_messages tiles are skipped by giving a null array; every other tile
                    // must carry a "results" array, or getJSONArray throws and the whole parse
                    // ends with error code 1.
                    JSONArray tabsArray = key.equalsIgnoreCase(FIELD_UNREAD_MESSAGES) ? null : tilesTabs.getJSONArray(FIELD_RESULTS);
                    if (tabsArray != null) {
                        for (int j = 0; j < tabsArray.length(); j++) {
                            JSONObject tabJson = tabsArray.getJSONObject(j);

                            // Results of tiles whose id is neither nearby_venues nor open_tabs are
                            // read but discarded.
                            if (key.equalsIgnoreCase(FIELD_NEARBY_VENUES)) {
                                Venue venue = mGson.fromJson(tabJson.toString(),Venue.class);
                                venues.add(venue);
                            }else if (key.equalsIgnoreCase(FIELD_OPEN_TABS)) {
                                Tab openTab = mGson.fromJson(tabJson.toString(), Tab.class);
                                openTabs.add(openTab);
                                // The tab's embedded venue must be present to supply the id; if
                                // the synchronous lookup fails, the tab is kept without a tab
                                // venue.
                                Venue tabVenue = loadOpenTabVenueNow(openTab.getVenue().getId());
                                if (tabVenue != null) {
                                    openTab.setTabVenue(tabVenue);
                                }
                            }
                        }
                    }
                }

                // These are set only when the whole parse succeeds; a JSONException partway
                // through leaves all of them unset.
                capiResponse.setOpenTabs(openTabs);
                capiResponse.setVenueFutureUrl(mFutureUrl);
                capiResponse.setHeaders(mHttpResponse.getAllHeaders());
                capiResponse.setVenues(venues);
                capiResponse.setBrandPresenceBannerUrlsFinder(brandPresenceBannerUrlsFinder);
            } catch (JSONException e) {
                SdkLog.e(Log.getStackTraceString(e));
                capiResponse.setErrorCode(1);
            }
        }

        setErrorFromHttpResponse(capiResponse);

        // Runs after setErrorFromHttpResponse, so a 404 overrides whatever error it set with 0.
        if (statusCode == 404) {
            capiResponse.setErrorCode(0);
        }

        return capiResponse;
    }

    /**
     * Returns null on IOException, and also when the response carries no venue; other exceptions
     * propagate to getResponse.
     */
    private Venue loadOpenTabVenueNow(long mOpenTabVenueId) {
        Venue openTabVenue = null;
        try{
            VenueRequest request = new VenueRequest(mOpenTabVenueId);
            VenueResponse response = request.getResponse();
            openTabVenue = response.getVenue();
        } catch (IOException e) {
            SdkLog.e(e.toString());
        }
        return openTabVenue;
    }

    /**
     * Values are appended as given, e.g. ("size", "100") yields "&size=100".
     */
    private String addParameter(String parameter, String value) {
        return "&" + parameter + "=" + value;
    }
}

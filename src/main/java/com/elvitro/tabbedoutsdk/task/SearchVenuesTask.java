package com.elvitro.tabbedoutsdk.task;

import android.location.Location;

import com.elvitro.tabbedoutsdk.capi.request.venue.VenuesListRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;

import java.io.IOException;

/**
 * Implementation of the SdkAsyncTask class to get venues from search
 */
public class SearchVenuesTask extends SdkAsyncTask {

    /**
     * mPage sets the page of results requested
     */
    private int mPage;

    /**
     * mLocation sets the location used for venue search
     */
    private Location mLocation = null;

    /**
     * constructor for AsyncTask
     * @param location the location used for venue search
     * @param page the page of results requested
     * @param listener the api listener
     */
    public SearchVenuesTask(Location location, int page, SdkAsyncTaskListener listener) {
        super(listener);
        this.mPage = page;
        this.mLocation = location;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // The return code starts at 0 so that a response without an error reports success.
        taskResult.setReturnCode(0);
        VenuesListRequest venuesListRequest = new VenuesListRequest();
        venuesListRequest.setPage(mPage);
        // Without a location the request is sent with no coordinates; the page and the search
        // string are still applied.
        if (mLocation != null) {
            venuesListRequest.setLatitude(mLocation.getLatitude());
            venuesListRequest.setLongitude(mLocation.getLongitude());
        }

        // Only a String first argument is used as the search text; a missing, null or non-String
        // argument sends the search without one.
        if (params != null && params.length > 0 && params[0] instanceof String) {
            venuesListRequest.setSearchString((String)params[0]);
        }

        VenuesListResponse response = venuesListRequest.getResponse();
        if (response.hasError()) {
            updateTaskResultFromResponseError(response);
        } else {
            taskResult.setResult(response);
        }
        return taskResult;
    }
}

/*
 * Builds a TilesRequest for the given page, adds latitude and longitude only when a location was
 * supplied, and runs the request synchronously on the background thread. An error response is
 * handed to updateTaskResultFromResponseError. Otherwise the response becomes the result with
 * return code 0.
 */
package com.elvitro.cybetec.task;

import android.location.Location;

import com.elvitro.tabbedoutsdk.capi.request.venue.TilesRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.TilesResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

// Loads a page of tiles (TilesResponse) from Capi, optionally near a location.
public class LoadTilesTask extends SdkAsyncTask {

    private int mPage;
    private Location mLocation;

    public LoadTilesTask(Location location, int page, SdkAsyncTaskListener callback) {
        super(callback);
        mPage = page;
        mLocation = location;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        taskResult.setReturnCode(0);

        TilesRequest tilesRequest = new TilesRequest();
        tilesRequest.setPage(mPage);

        // A null location sends the request with no coordinates.
        if(mLocation!=null) {
            tilesRequest.setLatitude(mLocation.getLatitude());
            tilesRequest.setLongitude(mLocation.getLongitude());
        }

        TilesResponse response = tilesRequest.getResponse();

        if (response.hasError()) {
            // The base-class helper maps the error onto taskResult, and no result value is set
            // here.
            updateTaskResultFromResponseError(response);
        } else {
            taskResult.setResult(response);
        }

        return taskResult;
    }
}

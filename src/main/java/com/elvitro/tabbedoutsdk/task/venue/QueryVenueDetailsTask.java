/*
 * Fetches one venue's details off the calling thread. processInBackground builds a VenueRequest
 * for the id given at construction and reads its response. On error it hands the response to
 * updateTaskResultFromResponseError; otherwise it stores the returned Venue in the inherited
 * taskResult.
 */
package com.elvitro.tabbedoutsdk.task.venue;

import com.elvitro.tabbedoutsdk.capi.request.venue.VenueRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class QueryVenueDetailsTask extends SdkAsyncTask{
    /**
     * Fixed at construction; each run of processInBackground queries this same id.
     */
    private long mVenueId;

    public QueryVenueDetailsTask(long venueId, SdkAsyncTaskListener listener) {
        super(listener);
        mVenueId = venueId;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        taskResult.setReturnCode(0);

        VenueRequest venueRequest = new VenueRequest(mVenueId);

        // An IOException from getResponse is not caught here, so it leaves processInBackground as
        // its signature allows.
        VenueResponse venueResponse = venueRequest.getResponse();

        if(venueResponse.hasError()){
            SdkLog.e("QueryVenueDetailsTask : processInBackground : error");
            updateTaskResultFromResponseError(venueResponse);
        }
        else {
            Venue venue = venueResponse.getVenue();
            taskResult.setResult(venue);
        }

        return taskResult;
    }
}

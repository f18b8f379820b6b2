package com.elvitro.tabbedoutsdk.task;

import com.elvitro.tabbedoutsdk.capi.request.venue.VenuesListFutureRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenuesListResponse;

import java.io.IOException;

import org.apache.http.Header;

/**
 * Implementation of the SdkAsyncTask class to get venues from the future via list
 */
public class VenuesListFutureTask extends SdkAsyncTask {
    /**
     * the headers sent with future request to determine if can be cached or not
     */
    private Header[] mHeaders;

    /**
     * the future url used with venues list future request
     */
    private String mFuture;

    public VenuesListFutureTask(Header[] headers, String future, SdkAsyncTaskListener listener) {
        super(listener);
        this.mHeaders = headers;
        this.mFuture = future;
    }

    @Override
    protected TaskResult processInBackground(Object... objects) throws IOException {
        // The return code starts at 0 and only a response error changes it; on error no result is
        // set.
        taskResult.setReturnCode(0);
        // The stored headers and future URL are handed over as given, with no null check here.
        VenuesListFutureRequest venuesListFutureRequest = new VenuesListFutureRequest(mHeaders, mFuture);
        VenuesListResponse response = venuesListFutureRequest.getResponse();
        if (response.hasError()) {
            updateTaskResultFromResponseError(response);
        } else {
            taskResult.setResult(response);
        }
        return taskResult;
    }
}

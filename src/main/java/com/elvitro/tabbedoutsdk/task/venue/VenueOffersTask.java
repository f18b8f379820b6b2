package com.elvitro.tabbedoutsdk.task.venue;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.offer.VenueOffersRequest;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueOffersResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * Loads a venue with its offers (VenueOffersRequest) and hands the response to a Handler on the
 * main thread; the handler gets null when the request failed.
 */
public class VenueOffersTask extends AsyncTask<Long, Void, VenueOffersResponse> {

    /**
     * Receives the result of a VenueOffersTask.
     */
    public interface Handler {
        void handleResponse(VenueOffersResponse venueOffersResponse);
    }

    /**
     * Starts a VenueOffersTask for a venue; lets the caller replace how the task is run.
     */
    public interface Executor {
        void execute(Venue venue, Handler handler);
    }

    private final Context mContext;
    private Handler mResponseHandler;

    public VenueOffersTask(Context context) {
        mContext = context;
    }

    public void setResponseHandler(Handler responseHandler) {
        mResponseHandler = responseHandler;
    }

    @Override
    protected VenueOffersResponse doInBackground(Long... venueIds) {
        try {
            VenueOffersResponse response = new VenueOffersRequest(venueIds[0]).getResponse();
            if (response != null && response.hasError()) {
                SdkLog.e("VenueOffersTask : VenueOffersRequest : error " + response.getErrorCode());
                return null;
            }
            return response;
        } catch (IOException e) {
            SdkLog.e("VenueOffersTask : " + Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    protected void onPostExecute(VenueOffersResponse venueOffersResponse) {
        if (mResponseHandler != null) {
            mResponseHandler.handleResponse(venueOffersResponse);
        }
    }
}

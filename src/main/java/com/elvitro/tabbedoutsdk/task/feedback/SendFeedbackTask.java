/*
 * Sends a feedback comment and reason for a venue, taking all three values positionally from the
 * execute params. Only errors are recorded: on success the returned task result carries no
 * response object.
 */
package com.elvitro.tabbedoutsdk.task.feedback;

import com.elvitro.tabbedoutsdk.capi.request.feedback.SendFeedbackRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * Task for the feedback request
 */
public class SendFeedbackTask extends SdkAsyncTask {

    /**
     * {@inheritDoc}
     */
    public SendFeedbackTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // params must hold at least three items, in the order Long, String, String. A missing item
        // throws ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and a
        // null first item throws NullPointerException on unboxing.
        long venueId = (Long)params[0];
        String comment = (String)params[1];
        String reason = (String)params[2];

        SendFeedbackRequest request = new SendFeedbackRequest(venueId, comment, reason);
        CapiResponse capiResponse = request.getResponse();
        if (capiResponse.hasError()) {
            SdkLog.e("SendFeedbackTask : has error");
            updateTaskResultFromResponseError(capiResponse);
        }
        return taskResult;
    }

}

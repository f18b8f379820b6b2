/*
 * Runs a single feedback response list request on a background thread, ignoring any params passed
 * to execute. A response flagged with an error is logged and its error copied into the task
 * result. Otherwise the whole response object becomes the result handed back for the listener.
 */
package com.elvitro.tabbedoutsdk.task.feedback;

import com.elvitro.tabbedoutsdk.capi.request.feedback.ResponseListRequest;
import com.elvitro.tabbedoutsdk.capi.response.feedback.FeedbackResponseListResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * Tasks for the feedback response list request in the Feedback Response fragment
 */
public class FeedbackResponseListTask extends SdkAsyncTask {

    /**
     * {@inheritDoc}
     */
    public FeedbackResponseListTask(SdkAsyncTaskListener listener) {
        super(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // Return code is set to 0 before the request, so the success path leaves it at 0.
        taskResult.setReturnCode(0);
        ResponseListRequest feedbackResponseListRequest = new ResponseListRequest();
        // An IOException from getResponse propagates out of processInBackground, so no result is
        // returned from this method in that case.
        FeedbackResponseListResponse feedbackResponseListResponse = feedbackResponseListRequest
                .getResponse();
        if (feedbackResponseListResponse.hasError()) {
            SdkLog.e("FeedbackResponseListTask : processInBackground : error");
            updateTaskResultFromResponseError(feedbackResponseListResponse);
        } else {
            taskResult.setResult(feedbackResponseListResponse);
        }
        return taskResult;
    }

}

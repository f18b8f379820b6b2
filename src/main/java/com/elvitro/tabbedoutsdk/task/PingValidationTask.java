package com.elvitro.tabbedoutsdk.task;

import android.content.Context;

import com.elvitro.tabbedoutsdk.capi.request.ping.PingValidateRequest;
import com.elvitro.tabbedoutsdk.capi.response.ping.PingValidateResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * Task used to send a ping validation request.
 */
public class PingValidationTask extends SdkAsyncTask {

    /** The given context */
    private Context context;

    /**
     * Instantiates a new instance of PingValidationTask.
     *
     * @param context the given context
     * @param listener the given listener
     */
    public PingValidationTask(Context context, SdkAsyncTaskListener listener) {
        super(listener);
        this.context = context;
    }

    /**
     * {@inheritDoc} Method is executed on a background thread.
     */
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // The request is built from the context given at construction, so that context must still
        // be usable when this runs on the background thread.
        PingValidateRequest pingValidateRequest = new PingValidateRequest(context);
        PingValidateResponse pingValidateResponse = pingValidateRequest.getResponse();
        if (pingValidateResponse.hasError()) {
            SdkLog.e("UserAuthenticationTask : UserTokenRequest : token error");
            updateTaskResultFromResponseError(pingValidateResponse);
        }
        // The response is stored even when it has an error, so listeners always receive it along
        // with any error details copied into the task result.
        taskResult.setResult(pingValidateResponse);
        return taskResult;
    }
}

/*
 * Requests shared content for one asset in the background and returns only the shared content
 * object from the reply. On an error reply the base helper records the failure and no result is
 * set.
 */
package com.elvitro.tabbedoutsdk.task.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Asset;
import com.elvitro.tabbedoutsdk.capi.request.promo.SharedContentRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.SharedContentResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

public class SharedContentTask extends SdkAsyncTask {

    public SharedContentTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        // params[0] must be an Asset. With no parameters this throws before any request is sent.
        Asset asset = (Asset) params[0];

        taskResult.setReturnCode(0);

        SharedContentRequest sharedContentRequest = new SharedContentRequest(asset);
        SharedContentResponse sharedContentResponse = sharedContentRequest.getResponse();

        if (sharedContentResponse.hasError()) {
            updateTaskResultFromResponseError(sharedContentResponse);
            return taskResult;
        }

        taskResult.setResult(sharedContentResponse.getSharedContent());
        return taskResult;
    }
}

/*
 * Fetches tab details for one key as an SdkAsyncTask. The key given to the constructor is kept
 * until processInBackground builds a TabDetailsRequest from it. The response then either becomes
 * the task's result or, when it reports an error, is handed to the inherited error handler. Any
 * IOException from the request propagates out of the method.
 */
package com.elvitro.tabbedoutsdk.task.tab;

import com.elvitro.tabbedoutsdk.capi.request.tab.TabDetailsRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class QueryTabDetailsTask extends SdkAsyncTask {

    /**
     * Key passed unchanged to TabDetailsRequest; nothing here checks it for null or empty.
     */
    private String mKey;

    public QueryTabDetailsTask(String key, SdkAsyncTaskListener sdkAsyncTaskListener){
        super(sdkAsyncTaskListener);
        mKey = key;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        DateUtils.getCurrentTimeAsTimeStamp();
        //do the call
        taskResult.setReturnCode(0);
        TabDetailsRequest tabDetailsRequest = new TabDetailsRequest(mKey);
        TabDetailsResponse tabDetailsResponse = tabDetailsRequest.getResponse();
        if (tabDetailsResponse.hasError()){
            SdkLog.e("QueryTabDetailsTask : processInBackground : error");
            updateTaskResultFromResponseError(tabDetailsResponse);
        } else {
            taskResult.setResult(tabDetailsResponse);
        }
        return taskResult;
    }
}

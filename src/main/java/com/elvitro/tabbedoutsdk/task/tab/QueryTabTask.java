/*
 * Looks up a tab by key through TabRequest, which answers with the same TabDetailsResponse type as
 * the details lookup. The return code is reset to 0 before the call. An error response goes to the
 * inherited error handler; otherwise the whole response becomes the task's result.
 */
package com.elvitro.tabbedoutsdk.task.tab;

import com.elvitro.tabbedoutsdk.capi.request.tab.TabRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class QueryTabTask extends SdkAsyncTask {

    /**
     * Key forwarded as-is to TabRequest; params passed at run time are ignored.
     */
    private String mKey;

    public QueryTabTask(String key,SdkAsyncTaskListener sdkAsyncTaskListener){
        super(sdkAsyncTaskListener);
        mKey = key;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        taskResult.setReturnCode(0);
        //do the call
        TabRequest tabRequest = new TabRequest(mKey);
        TabDetailsResponse tabDetailsResponse = tabRequest.getResponse();
        if (tabDetailsResponse.hasError()){
            SdkLog.e("QueryTabDetailsTask : processInBackground : error");
            updateTaskResultFromResponseError(tabDetailsResponse);
        } else {
            taskResult.setResult(tabDetailsResponse);
        }
        return taskResult;
    }
}

/*
 * Fetches tab history either through the default request or from a URL given as the sole param.
 * With the return code reset to 0, an error response goes to the inherited handler and any other
 * response becomes the task's result.
 */
package com.elvitro.tabbedoutsdk.task.user;

import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.capi.request.tab.TabHistoryRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * This class handles the task for retrieving user's tab history
 */
public class TabHistoryTask extends SdkAsyncTask {

    public TabHistoryTask(SdkAsyncTaskListener sdkAsyncTaskListener){
        super(sdkAsyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        String tabHistoryUrl = null;
        // The URL is read only when exactly one param is given; zero, two or more params fall back
        // to the default request.
        if (params.length == 1){
            tabHistoryUrl = (String) params[0];
        }
        taskResult.setReturnCode(0);
        TabHistoryRequest tabHistoryRequest;
        // TextUtils.isEmpty treats null and an empty string alike, so both build the no-argument
        // request.
        if (TextUtils.isEmpty(tabHistoryUrl)){
            tabHistoryRequest = new TabHistoryRequest();
        } else {
            tabHistoryRequest = new TabHistoryRequest(tabHistoryUrl);
        }
        TabHistoryResponse tabHistoryResponse = tabHistoryRequest.getResponse();
        if (tabHistoryResponse.hasError()){
            SdkLog.e("TabHistoryTask : processInBackground : error");
            updateTaskResultFromResponseError(tabHistoryResponse);
        } else {
            taskResult.setResult(tabHistoryResponse);
        }
        return taskResult;
    }
}

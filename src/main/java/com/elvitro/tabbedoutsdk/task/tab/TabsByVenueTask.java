/*
 * Lists the tabs for one venue, optionally only the open ones, and reads the answer as a
 * TabHistoryResponse. The venue id and the open-only flag are fixed at construction and passed
 * unchanged to TabsByVenueRequest in processInBackground, which never reads params. A response
 * with an error goes to the inherited error handler; otherwise it becomes the task's result.
 */
package com.elvitro.tabbedoutsdk.task.tab;

import com.elvitro.tabbedoutsdk.capi.request.tab.TabsByVenueRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabHistoryResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class TabsByVenueTask extends SdkAsyncTask {

    /**
     * Boxed, so null can be stored here; nothing in this class rejects it.
     */
    private Long mVenueId;
    private boolean mOnlyOpen;
    public TabsByVenueTask(Long venueId, boolean onlyOpen, SdkAsyncTaskListener sdkAsyncTaskListener){
        super(sdkAsyncTaskListener);
        mVenueId = venueId;
        mOnlyOpen = onlyOpen;
    }
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        //do the call
        taskResult.setReturnCode(0);
        TabsByVenueRequest tabsByVenueRequest = new TabsByVenueRequest(mVenueId,mOnlyOpen);
        TabHistoryResponse tabsByVenueResponse = tabsByVenueRequest.getResponse();
        if (tabsByVenueResponse.hasError()){
            SdkLog.e("QueryTabDetailsTask : processInBackground : error");
            updateTaskResultFromResponseError(tabsByVenueResponse);
        } else {
            taskResult.setResult(tabsByVenueResponse);
        }
        return taskResult;
    }
}

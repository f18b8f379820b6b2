/*
 * Sends a RaveUserUpdateRequest built with no arguments and reads the answer as a
 * UserRegistrationResponse; params is never read. On error the response text is logged and the
 * inherited handler updates taskResult. On success the response is discarded and taskResult is
 * returned unchanged.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.RaveUserUpdateRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserRegistrationResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class RaveUserUpdateTask extends SdkAsyncTask {

    public RaveUserUpdateTask(SdkAsyncTaskListener toSdkAsyncTaskListener){
        super(toSdkAsyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // No input is passed in, so this task cannot vary the request it sends.
        RaveUserUpdateRequest registrationRequest = new RaveUserUpdateRequest();
        UserRegistrationResponse registrationResponse = registrationRequest.getResponse();
        if (registrationResponse.hasError()){
            SdkLog.e("RaveUser : raveUserRequest :" + registrationResponse.toString());
            updateTaskResultFromResponseError(registrationResponse);
        }
        return taskResult;
    }
}

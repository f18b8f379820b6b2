/*
 * Starts a password reset for the phone number in params[0] by sending it in a
 * PasswordResetNumberRequest. The task stores no result on success. Only an error response changes
 * taskResult: its text is logged first, then it goes through the inherited error handler.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.PasswordResetNumberRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.PasswordResetNumberResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class PasswordResetNumberTask extends SdkAsyncTask {

    public PasswordResetNumberTask(SdkAsyncTaskListener toSdkAsyncTaskListener){
        super(toSdkAsyncTaskListener);
    }
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // Empty params throws ArrayIndexOutOfBoundsException, and a non-String first element
        // throws ClassCastException; a null element is passed on unchanged.
        String e164number = (String) params[0];
        PasswordResetNumberRequest passwordResetNumberRequest = new PasswordResetNumberRequest(e164number);
        PasswordResetNumberResponse passwordResetNumberResponse = passwordResetNumberRequest.getResponse();
        if (passwordResetNumberResponse.hasError()){
            SdkLog.e("PasswordResetVerification : passwordResetNumberRequest :" + passwordResetNumberResponse.toString());
            updateTaskResultFromResponseError(passwordResetNumberResponse);
        }
        return taskResult;
    }
}

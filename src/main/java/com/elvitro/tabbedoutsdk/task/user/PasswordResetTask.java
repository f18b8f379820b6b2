/*
 * Asks for a password reset for the email in params[0]. Only hasError() is used, so the response
 * is held as the base CapiResponse type. On success taskResult is returned without a result set;
 * on error the inherited handler updates it.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.PasswordResetRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class PasswordResetTask extends SdkAsyncTask {

    public PasswordResetTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // Requires at least one String param; any extra elements are ignored.
        String email = (String) params[0];
        // request a password reset for the given email
        PasswordResetRequest passwordResetRequest = new PasswordResetRequest(email);
        CapiResponse passwordResetResponse = passwordResetRequest.getResponse();
        if (passwordResetResponse.hasError()) {
            SdkLog.e("PasswordResetTask : has error");
            updateTaskResultFromResponseError(passwordResetResponse);
        }
        return taskResult;
    }

}

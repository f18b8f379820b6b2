/*
 * Sends the current user's profile update through UploadUserUpdateRequest, which is built with no
 * arguments, so params are ignored. A reply carrying a valid profile is mapped back onto the
 * current user and set as the task result; otherwise a return code or the server's error is
 * recorded instead.
 */
package com.elvitro.tabbedoutsdk.task.user;

import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.capi.request.user.UploadUserUpdateRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class UploadUserUpdateTask extends SdkAsyncTask {

    public UploadUserUpdateTask(SdkAsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        UploadUserUpdateRequest updateUserRequest = new UploadUserUpdateRequest();
        CurrentUserProfileResponse response = updateUserRequest.getResponse();

        // The profile check runs before hasError, so a reply with no account ID or username gets
        // the fixed code rather than the server's error; e.g. accountID 0 yields 1203 whatever
        // hasError reports.
        if (response == null || (response.getAccountID() <= 0) || (TextUtils
                .isEmpty(response.getUsername()))) {

            // response lacks a usable profile
            taskResult.setReturnCode(1203);
            return taskResult;
        } else if (response.hasError()) {

            SdkLog.e("UserRegistrationTask : has error");
            updateTaskResultFromResponseError(response);
            return taskResult;
        } else {
            // The response is applied to the in-memory user first, and then the same object is
            // handed to the listener as the result.
            mapCurrentProfileResponseToCurrentUser(response);
            taskResult.setResult(response);
            return taskResult;
        }
    }
}

/*
 * Uploads one phone number in the background through UploadUserPhoneNumberRequest and reports
 * through the inherited taskResult. On success nothing is set on it, so the listener gets the
 * result untouched; on a server error, that error is copied into it.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.UploadUserPhoneNumberRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserPhoneNumberResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class UploadUserPhoneNumberTask extends SdkAsyncTask {

    public UploadUserPhoneNumberTask(SdkAsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // params[0] must be a String; a missing or differently typed argument throws before any
        // request is made.
        String phoneNumber = (String) params[0];
        UploadUserPhoneNumberRequest uploadPhoneNumberRequest = new UploadUserPhoneNumberRequest(phoneNumber);
        UserPhoneNumberResponse phoneNumberResponse = uploadPhoneNumberRequest.getResponse();

        // Only the error flag is read; the rest of the response is not used.
        if (phoneNumberResponse.hasError()) {

            SdkLog.e("UploadPhoneNumber : uploadPhoneNumberRequest :" + phoneNumberResponse);
            updateTaskResultFromResponseError(phoneNumberResponse);

            return taskResult;
        }

        return taskResult;
    }
}

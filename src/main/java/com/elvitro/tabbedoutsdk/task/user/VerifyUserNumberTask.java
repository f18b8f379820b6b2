/*
 * Asks the server to verify one phone number with PhoneNumberVerificationRequest in the
 * background. The task only reports failure, copying the response's error into taskResult, and
 * sets no result on success.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.PhoneNumberVerificationRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.VerifyPhoneNumberResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class VerifyUserNumberTask extends SdkAsyncTask {

    public VerifyUserNumberTask(SdkAsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // params[0] must be a String; the number is passed on as given, with no formatting or
        // empty check here.
        String phoneNumber = (String) params[0];
        PhoneNumberVerificationRequest verifyPhoneNumberRequest = new PhoneNumberVerificationRequest(phoneNumber);
        VerifyPhoneNumberResponse verifyPhoneNumberResponse = verifyPhoneNumberRequest.getResponse();

        // Only the error flag is used; both branches hand back the same shared taskResult.
        if (verifyPhoneNumberResponse.hasError()) {

            SdkLog.e("PhoneNumberVerification : verifyPhoneNumberRequest :" + verifyPhoneNumberResponse);
            updateTaskResultFromResponseError(verifyPhoneNumberResponse);

            return taskResult;
        }

        return taskResult;
    }
}

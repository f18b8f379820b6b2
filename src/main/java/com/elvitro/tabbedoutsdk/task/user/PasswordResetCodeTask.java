/*
 * Submits a password reset made of a phone number, a verification code and a new password. Unlike
 * the tab tasks, these inputs arrive through params at run time rather than through the
 * constructor. On success nothing is stored in the result; only an error response changes
 * taskResult, through the inherited error handler.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.PasswordResetCodeRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.PasswordResetCodeResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class PasswordResetCodeTask extends SdkAsyncTask {

    public PasswordResetCodeTask(SdkAsyncTaskListener toSdkAsyncTaskListener){
        super(toSdkAsyncTaskListener);
    }
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // params must hold at least three Strings in this order; fewer throw
        // ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
        String e164number = (String) params[0];
        String code = (String) params[1];
        String password = (String) params[2];
        PasswordResetCodeRequest passwordResetCodeRequest = new PasswordResetCodeRequest(e164number, code, password);
        PasswordResetCodeResponse passwordResetCodeResponse = passwordResetCodeRequest.getResponse();
        if (passwordResetCodeResponse.hasError()){
            SdkLog.e("SendCode : sendCodeRequest :" + passwordResetCodeResponse.toString());
            updateTaskResultFromResponseError(passwordResetCodeResponse);
        }
        return taskResult;
    }
}

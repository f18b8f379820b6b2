/*
 * Submits a phone number and a code, read from params[0] and params[1], as a SendCodeRequest. Only
 * failures are reported: an error response is logged and passed to the inherited handler, while a
 * success leaves taskResult as it was.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.SendCodeRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.SendCodeResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class SendCodeTask extends SdkAsyncTask {

    public SendCodeTask(SdkAsyncTaskListener toSdkAsyncTaskListener){
        super(toSdkAsyncTaskListener);
    }
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // params needs two Strings in this order; fewer throw ArrayIndexOutOfBoundsException.
        String e164number = (String) params[0];
        String code = (String) params[1];
        SendCodeRequest sendCodeRequest = new SendCodeRequest(e164number, code);
        SendCodeResponse sendCodeResponse = sendCodeRequest.getResponse();
        if (sendCodeResponse.hasError()){
            SdkLog.e("SendCode : sendCodeRequest :" + sendCodeResponse.toString());
            updateTaskResultFromResponseError(sendCodeResponse);
        }
        return taskResult;
    }
}

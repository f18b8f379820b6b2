/*
 * Fetches the user's own referral code in the background. It returns only the promotion taken from
 * the reply, not the whole response. On error the reply goes to the base error helper and no
 * result is set.
 */
package com.elvitro.tabbedoutsdk.task.promo;

import com.elvitro.tabbedoutsdk.capi.request.promo.MyReferralCodeRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.MyReferralCodeResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

public class MyReferralCodeTask extends SdkAsyncTask {
    public MyReferralCodeTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        taskResult.setReturnCode(0);

        MyReferralCodeRequest referralRequest = new MyReferralCodeRequest();
        MyReferralCodeResponse referralResponse = referralRequest.getResponse();

        if (referralResponse.hasError()) {
            updateTaskResultFromResponseError(referralResponse);
            return taskResult;
        }

        taskResult.setResult(referralResponse.getPromotion());

        return taskResult;
    }
}

/*
 * Submits a promo code as a referral in the background. On success it inserts the returned
 * referral into the controller's shared referral list, then returns the full response. The list is
 * changed from the background thread.
 */
package com.elvitro.tabbedoutsdk.task.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.request.promo.ReferralRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.ReferralResponse;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

public class ReferralTask extends SdkAsyncTask {
    private SdkAsyncTaskListener mListener;

    private String mPrmoCode;

    public ReferralTask(String prmoCode,SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mPrmoCode = prmoCode;
        this.mListener = toSdkAsyncTaskListener;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        taskResult.setReturnCode(0);

        ReferralRequest referralRequest = new ReferralRequest(mPrmoCode);
        ReferralResponse referralResponse = referralRequest.getResponse();

        if (referralResponse.hasError()) {
            updateTaskResultFromResponseError(referralResponse);
            return taskResult;
        }

        Referral referral = referralResponse.getReferral();
        // Runs only after the error check. Index 0 puts the new referral first, and a null
        // referral from the reply would still be inserted.
        PromoController.getInstance().getReferralList().add(0,referral);

        taskResult.setResult(referralResponse);
        return taskResult;
    }
}

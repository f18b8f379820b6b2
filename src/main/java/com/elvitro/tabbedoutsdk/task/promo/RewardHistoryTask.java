/*
 * Fetches a page of reward history in the background, using the same paging rule as the promotion
 * history task. On success it passes the results to the controller's setReferralList, the same
 * list that ReferralTask inserts into, and returns the full response.
 */
package com.elvitro.tabbedoutsdk.task.promo;

import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.request.promo.RewardHistoryRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.RewardHistoryResponse;
import com.elvitro.tabbedoutsdk.controller.PromoController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;
import java.util.List;

public class RewardHistoryTask extends SdkAsyncTask {

    private SdkAsyncTaskListener mListener;

    private int mPage = 0;

    public RewardHistoryTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mListener = toSdkAsyncTaskListener;
    }

    public RewardHistoryTask(int page, SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mPage = page;
        this.mListener = toSdkAsyncTaskListener;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        String nextRequestUrl = null;

        // Only exactly one parameter is read as the next-page URL; otherwise it stays null.
        // Example: execute() and execute("") both make isEmpty true and build the default request.
        if (params.length == 1) {
            nextRequestUrl = (String) params[0];
        }

        taskResult.setReturnCode(0);

        RewardHistoryRequest rewardHistoryRequest;
        if (TextUtils.isEmpty(nextRequestUrl)) {
            rewardHistoryRequest = new RewardHistoryRequest();
        } else {
            rewardHistoryRequest = new RewardHistoryRequest(nextRequestUrl);
        }

        RewardHistoryResponse rewardHistoryResponse = rewardHistoryRequest.getResponse();

        if (rewardHistoryResponse.hasError()) {
            updateTaskResultFromResponseError(rewardHistoryResponse);
            return taskResult;
        }

        // After the error check, so a failed reply leaves the controller's referral list as it was.
        List<Referral> rewardList = rewardHistoryResponse.getResults();
        // The page's results go straight to the controller, so whatever a later page returns is
        // what the controller is given next.
        PromoController.getInstance().setReferralList(rewardList);

        taskResult.setResult(rewardHistoryResponse);
        return taskResult;
    }
}

/*
 * Fetches one page of promotion history in the background and returns the whole response as the
 * result. A single string parameter is taken as the URL of the page to load. With no parameters,
 * or an empty string, the default request is built instead.
 */
package com.elvitro.tabbedoutsdk.task.promo;

import android.text.TextUtils;

import com.elvitro.tabbedoutsdk.capi.request.promo.PromotionHistoryRequest;
import com.elvitro.tabbedoutsdk.capi.response.promo.PromotionHistoryResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

public class PromotionHistoryTask  extends SdkAsyncTask {
    private SdkAsyncTaskListener mListener;

    private int mPage = 0;

    public PromotionHistoryTask(SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mListener = toSdkAsyncTaskListener;
    }

    public PromotionHistoryTask(int page, SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mPage = page;
        this.mListener = toSdkAsyncTaskListener;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        // With any parameter count other than one the URL stays null. A single non-String
        // parameter throws ClassCastException. Example: execute("") makes isEmpty true, so the
        // default request is used.
        String nextRequestUrl = null;

        if (params.length == 1) {
            nextRequestUrl = (String) params[0];
        }

        taskResult.setReturnCode(0);

        PromotionHistoryRequest promotionHistoryRequest;
        if (TextUtils.isEmpty(nextRequestUrl)) {
            promotionHistoryRequest = new PromotionHistoryRequest();
        } else {
            promotionHistoryRequest = new PromotionHistoryRequest(nextRequestUrl);
        }

        PromotionHistoryResponse promotionHistoryResponse = promotionHistoryRequest.getResponse();

        // An error reply leaves the result unset after the base helper has recorded the failure.
        if (promotionHistoryResponse.hasError()) {
            updateTaskResultFromResponseError(promotionHistoryResponse);
            return taskResult;
        }

        taskResult.setResult(promotionHistoryResponse);
        return taskResult;
    }
}

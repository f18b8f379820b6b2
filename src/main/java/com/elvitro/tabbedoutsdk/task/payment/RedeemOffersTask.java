/*
 * Runs in the background to send a redeem-offers request for one tab and a list of offer ids. On
 * success it hands the raw reply back as the task result. The ids come either from a single id
 * passed in or from the tab's selected offers, read at construction.
 */
package com.elvitro.tabbedoutsdk.task.payment;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.offer.RedeemOffersRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RedeemOffersTask extends SdkAsyncTask {

    public List<Long> mOfferIdList;
    private Tab mTab;
    private SdkAsyncTaskListener mListener;

    /**
     * Wraps the single id in a new one-element list; a null id is added as is.
     */
    public RedeemOffersTask(Tab tab, Long offerId, SdkAsyncTaskListener toSdkAsyncTaskListener) {
        super(toSdkAsyncTaskListener);
        this.mTab = tab;
        this.mOfferIdList = new ArrayList<>();
        this.mOfferIdList.add(offerId);
        this.mListener = toSdkAsyncTaskListener;
    }

    public RedeemOffersTask(Tab tab, SdkAsyncTaskListener SdkAsyncTaskListener) {
        super(SdkAsyncTaskListener);
        this.mTab = tab;
        // The tab is dereferenced here, so it must not be null for this constructor.
        this.mOfferIdList = mTab.getSelectedOfferIDs();
        this.mListener = SdkAsyncTaskListener;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {


        taskResult.setReturnCode(0);

        RedeemOffersRequest redeemOffersRequest = new RedeemOffersRequest(mTab, mOfferIdList);
        CapiResponse tabResponse = redeemOffersRequest.getResponse();

        // On error the reply goes to the base class helper and the method returns before
        // setResult, so callers get no response object on failure.
        if (tabResponse.hasError()) {
            SdkLog.e("RedeemOffersTask: processInBackground : error");
            updateTaskResultFromResponseError(tabResponse);
            return taskResult;
        }

        taskResult.setResult(tabResponse);
        return taskResult;
    }
}

package com.elvitro.tabbedoutsdk.task.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.request.tab.TabEventRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabEventResponse;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.tab.TabEventType;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Extended from {@link com.elvitro.tabbedoutsdk.task.SdkAsyncTask}.
 * Represents an asynchronous task that issues a tab event request to modify the tab's payment method
 */
public class UpdateTabPaymentSourceTask extends SdkAsyncTask{

    private String mTabCode;
    private long mVenueId;
    private PaymentSource mPaymentSource;

    /**
     * Constructor
     *
     * @param tabCode tab code for the tab that needs to be updated.
     * @param venueId venue id for the tab that needs to be updated.
     * @param paymentSource the payment source to use for the tab.
     * @param sdkAsyncTaskListener the {@link com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener} that handles the response for this task.
     */
    public UpdateTabPaymentSourceTask(String tabCode,long venueId, PaymentSource paymentSource, SdkAsyncTaskListener sdkAsyncTaskListener){
        super(sdkAsyncTaskListener);
        mTabCode = tabCode;
        mVenueId = venueId;
        mPaymentSource = paymentSource;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // The payment source is changed by sending an OPEN tab event with a zero USD amount. The
        // same TabAmount object fills both amount arguments.
        TabAmount tabAmount = new TabAmount();
        tabAmount.setAmount(BigDecimal.ZERO);
        tabAmount.setCurrency("USD");
        // Issuer buckets and the last location are read from SdkConfigController when the task
        // runs, not when it is constructed.
        TabEventRequest tabEventRequest = new TabEventRequest(mVenueId, TabEventType.OPEN,
                mTabCode, tabAmount, tabAmount, "", mPaymentSource,
                SdkConfigController.getInstance().getIssuerBuckets(), null,SdkConfigController.getInstance().getLastLocation());


        // The response is stored as the result without a hasError check and the return code is not
        // set here, so the listener has to inspect the response itself.
        TabEventResponse tabEventResponse = tabEventRequest.getResponse();

        taskResult.setResult(tabEventResponse);
        return taskResult;
    }
}

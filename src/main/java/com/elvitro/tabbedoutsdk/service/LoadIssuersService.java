/*
 * Refreshes the issuer buckets from a network request, then hands stored payment sources that
 * still lack hash data to PaymentEventUtils. The two steps sit in separate try blocks, so a failed
 * issuer request is logged and the payment scan still runs. When at least one source lacked a
 * hash, the preferred source is also sent with the PREFERRED type.
 */
package com.elvitro.tabbedoutsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.issuer.IssuersRequest;
import com.elvitro.tabbedoutsdk.capi.response.issuer.IssuersResponse;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.IssuerUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventType;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventUtils;

import java.io.IOException;
import java.util.List;

public class LoadIssuersService extends IntentService {
    private static final String SERVICE_NAME = "LoadIssuersService";

    public LoadIssuersService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startLoadingIssuers();
    }

    private void startLoadingIssuers() {
        IssuersRequest issuersRequest = new IssuersRequest();
        IssuersBuckets savedIssuersBuckets = SdkConfigController.getInstance().getIssuerBuckets();
        try {
            IssuersResponse issuersResponse = issuersRequest.getResponse();
            // The loading flag is set on the saved buckets only after the response arrives; if
            // getResponse throws IOException, the buckets are left untouched.
            savedIssuersBuckets.setLoading(true);
            IssuersBuckets updatedIssuersBucket =
                    IssuerUtils.getUpdatedIssuersBucketFromResponse(getApplicationContext(), savedIssuersBuckets, issuersResponse);

            SdkConfigController.getInstance().setIssuerBuckets(updatedIssuersBucket);

        } catch (IOException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }

        try {
            boolean isPaymentListChanged = false;
            List<PaymentSource> paymentSourceList = Storage.sharedStorage().getAllPaymentSources();

            // Each source with empty hash data is passed on with the ADDED type; sources that
            // already have a hash are skipped.
            if (paymentSourceList != null) {
                for (PaymentSource paymentSource : paymentSourceList) {
                    if (TextUtils.isEmpty(paymentSource.getHashData())) {
                        PaymentEventUtils.startServiceForPaymentEventType(this, PaymentEventType.ADDED, paymentSource);
                        isPaymentListChanged = true;
                    }
                }
                // The preferred source is sent once, after the loop, and only if some source
                // lacked a hash; a null list is only logged.
                if (isPaymentListChanged) {
                    PaymentSource paymentSource = Storage.sharedStorage().getPreferredPaymentSource();
                    PaymentEventUtils.startServiceForPaymentEventType(this, PaymentEventType.PREFERRED, paymentSource);
                }
            } else {
                SdkLog.e("UpdateHashForPayments : no payment methods found");
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
    }
}

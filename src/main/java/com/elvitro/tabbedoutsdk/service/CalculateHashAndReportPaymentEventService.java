/*
 * Takes payment events sent as JSON intent extras, makes sure the matching stored payment source
 * has hash data, and forwards each event, with that hash, to SendPaymentMethodEventService. Events
 * go into a static queue shared by all instances. A static flag lets only the call that finds it
 * clear drain the queue, and that call resets the flag once the queue is empty.
 */
package com.elvitro.tabbedoutsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventWrapper;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.concurrent.LinkedBlockingQueue;

public class CalculateHashAndReportPaymentEventService extends IntentService {
    private static final String SERVICE_NAME = "CalculateHashAndReportPaymentEventService";

    private static boolean sServiceIsWorking = false;
    /**
     * Raw-typed queue created by the first constructed instance and kept across later service
     * instances for the life of the process.
     */
    private static LinkedBlockingQueue sQueue;

    public CalculateHashAndReportPaymentEventService() {
        super(SERVICE_NAME);
        if (sQueue == null) {
            sQueue = new LinkedBlockingQueue();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        addItToQueue(intent);
    }

    private void addItToQueue(Intent intent) {
        String paymentEventWrapperJsonValue = intent.getStringExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE");
        if (paymentEventWrapperJsonValue != null) {
            Gson gson = new GsonBuilder().create();
            PaymentEventWrapper paymentEventWrapper = GsonInstrumentation.fromJson(gson, paymentEventWrapperJsonValue, PaymentEventWrapper.class);
            // Events whose event field is null after parsing are dropped without logging.
            if (paymentEventWrapper.getEvent() != null) {
                sQueue.add(paymentEventWrapper);
                if (!sServiceIsWorking) {
                    sServiceIsWorking = true;
                    startUpdatingPayment();
                }
            }
        }
    }

    private void startUpdatingPayment() {
        while (!sQueue.isEmpty()) {
            try {
                PaymentEventWrapper paymentEventWrapper = (PaymentEventWrapper) sQueue.take();
                // A negative id is logged and skipped; ids of zero and above go on to the storage
                // lookup.
                if (paymentEventWrapper.getId() < 0) {
                    SdkLog.e(SERVICE_NAME + " : invalid payment id =" + (paymentEventWrapper.getId()));
                } else {
                    PaymentSource paymentSource = Storage.sharedStorage().getPaymentSource(paymentEventWrapper.getId());
                    // The hash is computed only once per source. A non-empty stored hash is
                    // reused; otherwise the event's CVV is set on the source before hashing, and
                    // the result is saved back.
                    if (!TextUtils.isEmpty(paymentSource.getHashData())) {
                        SdkLog.i(SERVICE_NAME + " : this payment has already calculated hash, bypassing");
                    } else {
                        paymentSource.setCvc(paymentEventWrapper.getCvv());
                        PaymentSourceUtils.calculatePaymentHash(paymentSource);
                        Storage.sharedStorage().savePaymentSource(paymentSource);
                    }
                    // Runs on both branches, so the forwarded event always carries the source's
                    // current hash.
                    paymentEventWrapper.setHashData(paymentSource.getHashData());

                    Gson gson = new GsonBuilder().create();
                    String paymentEventWrapperJsonValue = GsonInstrumentation.toJson(gson, paymentEventWrapper, PaymentEventWrapper.class);
                    Intent serviceIntent = new Intent(this, SendPaymentMethodEventService.class);
                    serviceIntent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE", paymentEventWrapperJsonValue);

                    startService(serviceIntent);
                }
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        }
        sServiceIsWorking = false;
    }
}

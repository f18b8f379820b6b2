/*
 * Sends payment events, received as JSON intent extras, to the server through PaymentEventRequest
 * along with the last known location. Events collect in a static queue shared across instances. A
 * static flag lets only one call drain the queue at a time, and that call resets the flag when the
 * queue runs empty.
 */
package com.elvitro.tabbedoutsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.payment.PaymentEventRequest;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.util.concurrent.LinkedBlockingQueue;

public class SendPaymentMethodEventService extends IntentService {
    private static final String SERVICE_NAME = "SendPaymentMethodEventService";

    private static boolean sServiceIsWorking;
    private static LinkedBlockingQueue sQueue;

    public SendPaymentMethodEventService() {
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
            // Events whose parsed event field is null are discarded before they reach the queue.
            PaymentEventWrapper paymentEventWrapper = GsonInstrumentation.fromJson(gson, paymentEventWrapperJsonValue, PaymentEventWrapper.class);
            if (paymentEventWrapper.getEvent() != null) {
                sQueue.add(paymentEventWrapper);
                if (!sServiceIsWorking) {
                    sServiceIsWorking = true;
                    startSendingEventData();
                }
            }
        }
    }

    private void startSendingEventData() {
        // The location is read once per drain, so every event sent in one pass uses the same
        // location, which may be null.
        Location lastLocation = SdkConfigController.getInstance().getLastLocation();

        while (!sQueue.isEmpty()) {
            PaymentEventWrapper paymentEventWrapper = null;
            try {
                paymentEventWrapper = (PaymentEventWrapper) sQueue.take();
                // A missing location is only logged; the request is still built and sent with
                // null.
                if (lastLocation == null) {
                    SdkLog.e("startSendingEventData : location is null");
                }
                PaymentEventRequest request = new PaymentEventRequest(paymentEventWrapper, lastLocation);
                request.getResponse();
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
                sQueue.clear();
            }
        }
        sServiceIsWorking = false;
    }
}

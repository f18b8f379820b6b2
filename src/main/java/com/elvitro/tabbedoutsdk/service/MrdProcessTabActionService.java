/*
 * Drains the tab actions queued in SdkConfigController and hands each one to TabManager by type:
 * open, cancel, pay or join. The intent carries no data; it only wakes the service. A static flag
 * keeps a second call from starting another drain while one is running, and the loop ends once the
 * controller reports an empty queue.
 */
package com.elvitro.tabbedoutsdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.elvitro.tabbedoutsdk.util.tab.CancelTabActionWrapper;
import com.elvitro.tabbedoutsdk.util.tab.JoinTabActionWrapper;
import com.elvitro.tabbedoutsdk.util.tab.OpenTabActionWrapper;
import com.elvitro.tabbedoutsdk.util.tab.PayTabActionWrapper;
import com.elvitro.tabbedoutsdk.util.tab.TabActionWrapper;

public class MrdProcessTabActionService extends IntentService {
    private static final String SERVICE_NAME = "MRDProcessTabActionService";

    /**
     * Defaults to false; it is set just before draining and reset when the queue is found empty.
     */
    private static boolean sServiceIsWorking;

    public MrdProcessTabActionService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!sServiceIsWorking) {
            sServiceIsWorking = true;
            startProcessingData();
        }
    }

    private void startProcessingData() {
        while (!SdkConfigController.getInstance().isTabActionWrapperQueueEmpty()) {
            TabActionWrapper tabActionWrapper = SdkConfigController.getInstance().getTabActionWrapperFromQueue();
            // Each wrapper is cast to the subclass that matches its action type, so the type and
            // the concrete class must agree or the cast throws ClassCastException. A type not
            // listed here is taken off the queue and ignored.
            switch (tabActionWrapper.getTabActionType()) {
                case OPEN:
                    OpenTabActionWrapper openTabActionWrapper = (OpenTabActionWrapper) tabActionWrapper;
                    TabManager.getInstance().openTab(openTabActionWrapper.getVenue(), openTabActionWrapper.getPaymentSource());
                    break;

                case CANCEL:
                    CancelTabActionWrapper cancelTabActionWrapper = (CancelTabActionWrapper) tabActionWrapper;
                    TabManager.getInstance().cancelTab(cancelTabActionWrapper.getVenue(), cancelTabActionWrapper.getTabCode(), cancelTabActionWrapper.getTabNativeId());
                    break;

                case PAY:
                    PayTabActionWrapper payTabActionWrapper = (PayTabActionWrapper) tabActionWrapper;
                    TabManager.getInstance().payTab(payTabActionWrapper.getVenue(), payTabActionWrapper.getTab(), payTabActionWrapper.getPaymentSource(), payTabActionWrapper.getAmountToBePaid(), payTabActionWrapper.getTip());
                    break;

                case JOIN:
                    JoinTabActionWrapper joinTabActionWrapper = (JoinTabActionWrapper) tabActionWrapper;
                    TabManager.getInstance().joinTab(joinTabActionWrapper.getVenue(), joinTabActionWrapper.getTabCode(), joinTabActionWrapper.getPaymentSource());
                    break;
            }
        }
        sServiceIsWorking = false;
    }
}

package com.elvitro.tabbedoutsdk.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.client.PaymentVerificationRequest;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.capi.request.tab.TabEventRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabEventResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.storage.SecureIntegration;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.payment.HeartlandUtils;
import com.elvitro.tabbedoutsdk.task.payment.HeartlandVerificationResponse;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_paymentinfo;
import com.elvitro.tabbedoutsdk.util.CardUtils;
import com.elvitro.tabbedoutsdk.util.DaggerGraph;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.Graph;
import com.elvitro.tabbedoutsdk.util.Metrics;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.elvitro.tabbedoutsdk.util.TabActions;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;
import com.elvitro.tabbedoutsdk.util.tab.TabEventType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Handles tab actions, such as payments, joins, open, and cancellation.
 * Also handles payment verification. Sends metrics.
 */
public class TabManager  implements TabActions {

    private Metrics metrics;

    private TabManager() {
        Graph graph = DaggerGraph.create();
        metrics = graph.getMetricsUtils();
    }

    TabManager(Metrics metricsClient) {
        this.metrics = metricsClient;
    }

    /**
     * Lazily loads the singleton object on the first access to TabManager
     */
    private static class SingletonHelper{
        private static final TabManager INSTANCE = new TabManager();
    }

    /**
     * Getter method to retrieve singleton instance
     */
    public static TabManager getInstance(){
        return SingletonHelper.INSTANCE;
    }



    /**
     * Performs a payment verification and then opens a tab.
     * @param venue the venue that the tab is located in.
     * @param paymentSource the payment source to verify and put on the tab.
     */
    @Override
    public void openTab(Venue venue, PaymentSource paymentSource) {
        boolean isCardVerificationSuccessful;
        boolean isOpenTabSuccessful = false;
        String startTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();
        long venueId = venue.getId();

        isCardVerificationSuccessful = verifyCard(paymentSource, startTimeStamp, venueId);

        StringBuffer nativeTabIdBuffer = new StringBuffer();
        StringBuffer tabCodeIdBuffer = new StringBuffer();

        if (isCardVerificationSuccessful) {
            isOpenTabSuccessful = openTab(venue, paymentSource, startTimeStamp, tabCodeIdBuffer, nativeTabIdBuffer);
        }

        String tabCode = tabCodeIdBuffer.toString();
        String tabNativeId = nativeTabIdBuffer.toString();

        if (SandboxController.getInstance().isActive()) {
            tabCode = SandboxController.getInstance().getTabCode();
            tabNativeId = SandboxController.getInstance().getTabNativeId();
        }

        if (isOpenTabSuccessful) {
            reportOpenTab(venue, paymentSource, startTimeStamp, tabCode, tabNativeId);
        }
    }

    /**
     * Verifies the payment source for the venue, if it needs verification.
     * @return true if the card is usable, false otherwise.
     */
    public boolean verifyCard(PaymentSource paymentSource, String startTimeStamp, long venueId) {
        return verifyCard(paymentSource, startTimeStamp, venueId, false);
    }

    public boolean verifyCard(PaymentSource paymentSource, String startTimeStamp, long venueId, boolean forPay) {
        int errorCode = 0;

        if (CardUtils.shouldVerifyCard(paymentSource)) {                                                                // Verify the card
            String errorMessage = "";
            try {
                PaymentVerificationRequest verifyTokenRequest = PaymentVerificationRequest.isVerificationNeededForVenue(paymentSource, String.valueOf(venueId));
                CapiResponse response = verifyTokenRequest.getResponse();

                if (response.hasError()) {
                    if(response.getErrorCode() == 2001) {                                                               // 2001 is not treated as an error
                        errorCode = 0;
                    } else if (response.getErrorCode() == 2002) {                                                       // 2002 needs a Heartland verification first
                        HeartlandVerificationResponse verificationResponse = HeartlandUtils.getResponse(paymentSource);
                        if (!verificationResponse.hasError()) {                                                         // then check the Heartland token for the venue
                            String token = verificationResponse.getTokenValue();
                            verifyTokenRequest = PaymentVerificationRequest.isTokenValidForVenue(paymentSource, token, String.valueOf(venueId));
                            response = verifyTokenRequest.getResponse();
                            if (response.hasError()) {
                                errorCode = response.getErrorCode();
                            }
                        } else {
                            errorCode = response.getErrorCode();
                        }
                    } else {
                        errorCode = response.getErrorCode();
                    }
                }
            } catch (IOException ioe) {
                errorCode = 1201;
                errorMessage = ioe.getMessage();
                SdkLog.e(ioe.toString());
            } catch (NumberFormatException nfe) {
                errorCode = 12;
                errorMessage = nfe.getMessage();
                SdkLog.e(nfe.toString());
            }

            if (errorCode != 0) {
                processTabAction(venueId, forPay ? TabActionType.PAY.name() : TabActionType.OPEN.name(), errorCode, errorMessage, null, null);
                metrics.logTabActionTime(startTimeStamp, DateUtils.getCurrentTimeAsTimeStamp(), null, venueId, forPay ? MetricsUrl.TAB_PAY_DURATION_ERROR : MetricsUrl.TAB_OPEN_DURATION_ERROR, errorMessage, false);
            }
        }

        return errorCode == 0;
    }


    /**
     * Opens a tab reservation through the secure integration.
     * @return true if successful, false otherwise.
     */
    private boolean openTab(Venue venue, PaymentSource paymentSource, String startTimeStamp, StringBuffer tabCodeIdBuffer, StringBuffer nativeTabIdBuffer) {
        int errorCode;
        String errorMessage = null;

        long venueId = venue.getId();

        try {
            StringBuffer errorBuffer = new StringBuffer();
            SecureIntegration si = SecureIntegration.sharedSecureIntegration();

            errorCode = si.getIntegration().openTabReservation(venue.getPeer(), paymentSource.toPaymentInfoClass(), tabCodeIdBuffer, nativeTabIdBuffer, errorBuffer);

            if (errorBuffer != null) {
                errorMessage = errorBuffer.toString();
            }
        } catch (Exception e) {
            SdkLog.e(Log.getStackTraceString(e));
            errorCode = 13;
            SdkLog.e(e.toString());
        } catch (Throwable t) {
            SdkLog.e(Log.getStackTraceString(t));
            errorCode = 13;
        }

        if (errorCode != 0) {
            processTabAction(venueId, TabActionType.OPEN.name(), errorCode, errorMessage, null, null);
            metrics.logTabActionTime(startTimeStamp, DateUtils.getCurrentTimeAsTimeStamp(), tabCodeIdBuffer.toString(), venueId, MetricsUrl.TAB_OPEN_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        }

        return (errorCode == 0);
    }


    public boolean reportOpenTab(Venue venue, PaymentSource paymentSource, String startTimeStamp, String tabCode, String tabNativeId) {
        return reportOpenTab(venue, paymentSource, startTimeStamp, tabCode, tabNativeId, null);
    }

    /**
     * Reports the opened tab, retrying on failure. Cancels the reservation if reporting fails.
     * @return true if successful, false otherwise.
     */
    public boolean reportOpenTab(Venue venue, PaymentSource paymentSource, String startTimeStamp, String tabCode, String tabNativeId, String tabGuid) {
        int errorCode;

        String errorMessage = null;
        Tab tab = null;
        long venueId = venue.getId();
        int retryCount = 0;

        do {
            try {
                TabAmount tabAmountTemp = new TabAmount();                                                                  // Create a temporary balance object with a zero balance
                tabAmountTemp.setAmount(new BigDecimal(0));
                tabAmountTemp.setCurrency("USD");

                TabEventRequest tabEventQuest = new TabEventRequest(venueId, TabEventType.OPEN, tabCode, tabAmountTemp, tabAmountTemp, "", paymentSource, SdkConfigController.getInstance().getIssuerBuckets(), tabNativeId, SdkConfigController.getInstance().getLastLocation());
                if (tabGuid != null){
                    tabEventQuest.setKey(tabGuid);
                }

                if (SandboxController.getInstance().isActive()) {
                    String eventKey = SandboxController.getInstance().generateTabEventUUID();
                    tabEventQuest.setKey(eventKey);
                }
                TabEventResponse tabEventResponse = tabEventQuest.getResponse();

                errorCode = tabEventResponse.getErrorCode();
                errorMessage = tabEventResponse.getErrorMessage();

                if (!TextUtils.isEmpty(tabEventResponse.getResponseData())) {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd").create();
                    tab = gson.fromJson(tabEventResponse.getResponseData(), Tab.class);
                }
            } catch (IOException ioe) {
                errorCode = 1201;
                SdkLog.e(ioe.toString());
            }
            retryCount++;
        } while (retryCount <= 3 && errorCode != 0);

        if (errorCode != 0) {
            StringBuffer errorBuffer = new StringBuffer();
            SecureIntegration si = SecureIntegration.sharedSecureIntegration();
            si.getIntegration().cancelTabReservation(venue.getPeer(), tabCode, tabNativeId, errorBuffer);
        }

        processTabAction(venueId, TabActionType.OPEN.name(), errorCode, errorMessage, tab, null);
        String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        if (errorCode != 0) {
            TOAnalytics.fireEvent("open_tab.failed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venueId, MetricsUrl.TAB_OPEN_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        } else {
            TOAnalytics.fireEvent("open_tab.completed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venueId, MetricsUrl.TAB_OPEN_DURATION, null, venue.hasNewcleusBackend());
        }
        return errorCode == 0;
    }


    /**
     * Cancels the tab reservation and then reports the cancellation.
     * @param venue the venue that the tab is in.
     * @param tabCode the identifier for the tab the user wants to close.
     * @param tabNativeId the original identifier for the tab.
     */
    @Override
    public void cancelTab(Venue venue, String tabCode, String tabNativeId) {
        String startTimeStamp;
        String errorMessage = "";
        int errorCode;

        startTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        StringBuffer errorBuffer = new StringBuffer();
        SecureIntegration si = SecureIntegration.sharedSecureIntegration();
        errorCode = si.getIntegration().cancelTabReservation(venue.getPeer(), tabCode, tabNativeId, errorBuffer);

        if (errorBuffer != null) {
            errorMessage = errorBuffer.toString();
        }

        if (errorCode == 0 || errorCode == 106 || errorCode == 101) {
            reportCancelTab(startTimeStamp, venue, tabCode);
        } else {
            String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venue.getId(), MetricsUrl.TAB_CANCEL_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
            processTabError(venue.getId(), TabActionType.CANCEL.name(), errorCode, errorMessage);
        }
    }

    /**
     * Reports a cancelled tab.
     * @param startTimeStamp is when the cancel request is initiated.
     * @param venue is the venue that the tab belongs to.
     * @param tabCode is the unique identifier for the tab.
     * @return true if successful, false otherwise.
     */
    public boolean reportCancelTab(String startTimeStamp, Venue venue, String tabCode) {
        int errorCode;
        String errorMessage = null;
        Tab tab = null;

        int retryCount = 0;

        do {
            try {
                TabAmount tabAmountTemp = new TabAmount();                                                                  // Create a temporary balance object with a zero balance
                tabAmountTemp.setAmount(new BigDecimal(0));
                tabAmountTemp.setCurrency("USD");

                TabEventRequest cancelQuest = new TabEventRequest(venue.getId(), TabEventType.CANCELED, tabCode, tabAmountTemp, tabAmountTemp, "", null, SdkConfigController.getInstance().getIssuerBuckets(), null, SdkConfigController.getInstance().getLastLocation());

                TabEventResponse cancelTabResponse = cancelQuest.getResponse();
                errorCode = cancelTabResponse.getErrorCode();
                errorMessage = cancelTabResponse.getErrorMessage();
            } catch (IOException ioe) {
                SdkLog.e(ioe.toString());
                errorCode = 1201;
            }
            retryCount++;
        } while (retryCount <= 3 && errorCode != 0);

        processTabAction(venue.getId(), TabActionType.CANCEL.name(), errorCode, errorMessage, tab, null);
        String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        if (errorCode != 0 && errorCode != 106 && errorCode != 101){
            TOAnalytics.fireEvent("cancel_tab.failed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venue.getId(), MetricsUrl.TAB_CANCEL_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        } else {
            TOAnalytics.fireEvent("cancel_tab.completed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venue.getId(), MetricsUrl.TAB_CANCEL_DURATION, errorMessage, venue.hasNewcleusBackend());
        }
        return errorCode == 0;
    }


    /**
     * Joins a tab
     * @param venue the venue where the user is.
     * @param tabCode the identifier for the tab the user wants to join.
     * @param paymentSource the payment source to join the tab with.
     */
    @Override
    public void joinTab(Venue venue, String tabCode, PaymentSource paymentSource) {
        int errorCode = 0;
        String errorMessage = "";
        Tab tab = null;

        String startTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();
        long venueId = venue.getId();

        if (errorCode == 0 || errorCode == 107) {
            int retryCount = 0;

            do {
                try {
                    TabAmount tabAmountTemp = new TabAmount();                                                                  // Create a temporary balance object with a zero balance
                    tabAmountTemp.setAmount(new BigDecimal(0));
                    tabAmountTemp.setCurrency("USD");

                    TabEventRequest tabEventRequest = new TabEventRequest(venueId, TabEventType.JOINED, tabCode, tabAmountTemp, tabAmountTemp, "", paymentSource, SdkConfigController.getInstance().getIssuerBuckets(), null, SdkConfigController.getInstance().getLastLocation());

                    TabEventResponse tabResponse = tabEventRequest.getResponse();
                    errorCode = tabResponse.getErrorCode();
                    errorMessage = tabResponse.getErrorMessage();

                    if (!TextUtils.isEmpty(tabResponse.getResponseData())) {
                        Gson gson = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-d'T'H:m:s.SSS'Z'").create();
                        tab = gson.fromJson(tabResponse.getResponseData(), Tab.class);
                    }
                } catch (IOException ioe) {
                    SdkLog.e(ioe.toString());
                    errorCode = 1201;
                }
                retryCount++;
            } while (retryCount <= 3 && errorCode != 0);
        }

        processTabAction(venueId, TabActionType.JOIN.name(), errorCode, errorMessage, tab, null);
        String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        /* Error 107 still counts as a completed join.  */
        if (errorCode != 0 && errorCode != 107){
            TOAnalytics.fireEvent("join_tab.failed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venueId, MetricsUrl.TAB_JOIN_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        } else {
            TOAnalytics.fireEvent("join_tab.completed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tabCode, venueId, MetricsUrl.TAB_JOIN_DURATION, errorMessage, venue.hasNewcleusBackend());
        }
    }


    /**
     * Pay a tab
     * @param venue the venue that the tab belongs to.
     * @param tab the selected tab that the user wants to pay.
     * @param paymentSource the payment source that will be used to pay the tab.
     * @param total the full amount that the user wants to pay on the tab.
     * @param tipAmount the amount on Tip for the tab.
     */
    @Override
    public void payTab(Venue venue, Tab tab, PaymentSource paymentSource, TabAmount total, TabAmount tipAmount) {
        String startTimeStamp;
        boolean isTokenVerified;
        boolean isPaymentInitiated = false;
        startTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        isTokenVerified = verifyCard(paymentSource, startTimeStamp, venue.getId(), true);

        if (isTokenVerified){
            isPaymentInitiated = reportPayTabInitiated(venue.getId(), paymentSource, total, tipAmount, tab);
        }

        StringBuffer authCodeBuffer = new StringBuffer();
        boolean isPayTabSuccessful = false;
        if (isPaymentInitiated) {
            if (venue != null && !TextUtils.isEmpty(venue.getPeer())) {
                isPayTabSuccessful = payTab(venue, paymentSource, startTimeStamp, tipAmount, total, tab, authCodeBuffer);
            } else {
                processTabError(venue.getId(), TabActionType.PAY.name(), 104, "");
            }
        } else if (isTokenVerified) {
            processTabError(venue.getId(), TabActionType.PAY.name(), 104, "");
        }

        if (isPayTabSuccessful){
            String authCode = authCodeBuffer.toString();
            reportPayTab(startTimeStamp, venue, tab, tipAmount, total, authCode, paymentSource);
        }
    }

    /**
     * Reports that a payment will be made. Retries only on IO errors.
     * @param venueId the venue the user is at.
     * @param paymentSource the payment source that will be used to pay the tab.
     * @param total the full amount that the user wants to pay on the tab.
     * @param tipAmount the amount on Tip for the tab.
     * @param tab the selected tab that the user wants to pay.
     * @return true if successful, false otherwise.
     */
    public boolean reportPayTabInitiated(long venueId, PaymentSource paymentSource, TabAmount total, TabAmount tipAmount, Tab tab) {
        int errorCode;
        int retryCount = 0;

        do {
            try {
                TabEventRequest reportPayRequest = new TabEventRequest(venueId, TabEventType.PAYMENT_INITIATED, tab.getCode(), total, tipAmount, null, paymentSource, SdkConfigController.getInstance().getIssuerBuckets(), tab.getNativeId(), SdkConfigController.getInstance().getLastLocation());

                reportPayRequest.setOffersToken(tab.getOffersToken());
                TabEventResponse payTabResponse = reportPayRequest.getResponse();
                errorCode = payTabResponse.getErrorCode();
                if (errorCode != 0) {
                    errorCode = 104;
                    break;
                }
            } catch (IOException ioe) {
                SdkLog.e(ioe.toString());
                errorCode = 1201;
            }
            retryCount++;
        } while (retryCount <= 3 && errorCode != 0);

        return errorCode == 0;
    }


    /**
     * Pay a tab
     * @param venue the venue that the tab belongs to.
     * @param paymentSource the source that we will use to pay the tab.
     * @param startTimeStamp the timestamp of when the payment is initiated.
     * @param tipAmount the amount that the tip on the tab.
     * @param total the full amount that the user wants to pay on the tab.
     * @param selectedTab the selected tab that the user wants to pay.
     * @param authCodeBuffer receives the authorization code of the payment.
     * @return true if successful, false otherwise.
     */
    private boolean payTab(Venue venue, PaymentSource paymentSource, String startTimeStamp, TabAmount tipAmount, TabAmount total, Tab selectedTab, StringBuffer authCodeBuffer) {
        int errorCode;
        String errorMessage = "";

        StringBuffer errorBuffer = new StringBuffer();
        SecureIntegration secureIntegration = SecureIntegration.sharedSecureIntegration();
        toa_paymentinfo paymentinfo = paymentSource.toPaymentInfoClass();
        paymentinfo.setAddAmount(tipAmount.getAmount());

        String nativeId = selectedTab.getNativeId();
        if (nativeId == null) {
            nativeId = "";
        }

        /* Just in case the tab balance is null, catch potential null pointer exceptions */
        String tabBalance = "";
        try{
            tabBalance = selectedTab.getBalance().getAmount();
        } catch (NullPointerException e) {
            SdkLog.e("TAB BALANCE NULL!");
            SdkLog.e(e.toString());
        }
        errorCode = secureIntegration.getIntegration().payTab(venue.getPeer(), selectedTab.getCode(), nativeId, paymentinfo, tabBalance, total.getAmount(), paymentinfo.getAddAmount(), authCodeBuffer, errorBuffer);

        if (!errorBuffer.toString().isEmpty()) {
            errorMessage = errorBuffer.toString();
        }
        if (errorCode != 0) {
            SdkLog.e("Error [" + errorCode + "] : " + errorMessage);
        }

        if (errorCode != 0) {
            processTabAction(venue.getId(), TabActionType.PAY.name(), errorCode, errorMessage, selectedTab, selectedTab.getKey().toString());
        }
        String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        if (errorCode != 0 && errorCode != 106 && errorCode != 101) {
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, selectedTab.getCode(), venue.getId(), MetricsUrl.TAB_PAY_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        }
        return errorCode == 0;
    }

    /**
     * Reports that the tab was paid
     * @param startTimeStamp the timestamp when the pay event was fired.
     * @param venue the venue that the tab belongs to.
     * @param tab the selected tab that the user wants to pay.
     * @param tipAmount the amount that the tip on the tab.
     * @param total the full amount that the user wants to pay on the tab.
     * @param authCode the authorization code of the payment.
     * @param paymentSource the source that we will use to pay the tab.
     * @return true if successful, false otherwise.
     */
    public boolean reportPayTab(String startTimeStamp, Venue venue, Tab tab, TabAmount tipAmount, TabAmount total, String authCode, PaymentSource paymentSource) {
        String errorMessage = "";
        int errorCode;
        int retryCount = 0;

        do {
            try {
                TabEventRequest reportPayRequest = new TabEventRequest(venue.getId(), TabEventType.PAID, tab.getCode(), total, tipAmount, authCode, paymentSource, SdkConfigController.getInstance().getIssuerBuckets(), tab.getNativeId(), SdkConfigController.getInstance().getLastLocation());
                TabEventResponse payTabResponse = reportPayRequest.getResponse();
                errorCode = payTabResponse.getErrorCode();
                errorMessage = payTabResponse.getErrorMessage();
            } catch (IOException ioe) {
                SdkLog.e(ioe.toString());
                errorCode = 1201;
            }
            retryCount++;
        } while (retryCount <= 3 && errorCode != 0);

        if (errorCode != 0) {
            SdkLog.e("Error [" + errorCode + "] : " + errorMessage);
        }

        processTabAction(venue.getId(), TabActionType.PAY.name(), errorCode, errorMessage, tab, tab.getKey().toString());
        String endTimeStamp = DateUtils.getCurrentTimeAsTimeStamp();

        if (errorCode != 0 && errorCode != 106 && errorCode != 101) {
            TOAnalytics.fireEvent("pay_tab.failed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tab.getCode(), venue.getId(), MetricsUrl.TAB_PAY_DURATION_ERROR, errorMessage, venue.hasNewcleusBackend());
        } else {
            TOAnalytics.fireEvent("pay_tab.completed");
            metrics.logTabActionTime(startTimeStamp, endTimeStamp, tab.getCode(), venue.getId(), MetricsUrl.TAB_PAY_DURATION, errorMessage, venue.hasNewcleusBackend());
        }
        return errorCode == 0;
    }

    /**
     * Broadcasts a result to the rest of the SDK when a tab action is finished.
     * @param venueId the venue that the tab belongs in.
     * @param tabActionTypeName name of the tab action
     * @param errorCode the code of the error that caused the action to fail (if applicable).
     * @param errorMessage the message of the error that caused the action to fail (if applicable).
     * @param result the result object returned from the action.
     * @param tabKey the key of the tab, added to the broadcast if not null.
     */
    public void processTabAction(long venueId, String tabActionTypeName, int errorCode, String errorMessage, Object result, String tabKey) {
        Intent actionIntent = new Intent(SdkIntentConstants.ACTION_TAB_ACTION_IS_FINISHED_EVENT).putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_ID", venueId).putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_TYPE_NAME", tabActionTypeName);

        if (tabKey != null) {
            actionIntent.putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_KEY", tabKey);
        }

        TaskResult taskResult = new TaskResult<>();

        taskResult.setReturnCode(errorCode);
        taskResult.setReturnMessage(errorMessage);
        taskResult.setResult(result);

        finishProcessTabAction(venueId, actionIntent, taskResult);
    }

    /**
     * Broadcasts a result to the rest of the SDK when a tab error occurs that doesn't have an associated Result.
     * @param venueId the venue that the tab belongs in.
     * @param tabActionTypeName the name of the action that failed.
     * @param errorCode the code of the error that caused the action to fail.
     * @param errorMessage the message of the error that caused the action to fail.
     */
    public void processTabError(long venueId, String tabActionTypeName, int errorCode, String errorMessage) {
        Intent actionIntent = new Intent(SdkIntentConstants.ACTION_TAB_ACTION_IS_FINISHED_EVENT).putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_ID", venueId).putExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_TYPE_NAME", tabActionTypeName);
        TaskResult taskResult = new TaskResult<>();
        taskResult.setReturnCode(errorCode);
        taskResult.setReturnMessage(errorMessage);
        taskResult.setErrorMessage(errorMessage);
        finishProcessTabAction(venueId, actionIntent, taskResult);
    }


    /**
     * Fire a broadcast to notify the UI that the action has completed.
     * @param venueId the venue the tab belongs to.
     * @param actionIntent the Intent that has all the information the UI needs to handle the tab action properly (see above).
     * @param taskResult the result from the task.
     */
    private void finishProcessTabAction(long venueId, Intent actionIntent, TaskResult taskResult) {
        SdkConfigController.getInstance().putTabActionResultToMap(venueId, taskResult);
        LocalBroadcastManager.getInstance(SdkConfigController.getInstance().getAppContext()).sendBroadcast(actionIntent);
        SdkConfigController.getInstance().removeActionWrapperFromMap(venueId);
    }

}

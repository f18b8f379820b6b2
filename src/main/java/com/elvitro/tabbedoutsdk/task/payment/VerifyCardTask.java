/*
 * Checks a payment card in the background before use and can store it afterwards. It computes the
 * source's hash, then validates the card number locally, gets a token for the card and asks the
 * server whether that token is valid. It stops at the first failure and carries that failure in
 * the task result. The whole check is skipped only when the static flag or sandbox mode is on and
 * the environment lookup does not return PROD; in that case it pauses for one second instead. On
 * success the source is stored if the constructor asked for it.
 */
package com.elvitro.tabbedoutsdk.task.payment;

import android.os.SystemClock;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.client.PaymentVerificationRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.inf.EnvironmentType;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.payment.PaymentSourceUtils;

import java.io.IOException;

public class VerifyCardTask extends SdkAsyncTask {

    private boolean mSavePaymentAfterVerification = false;

    /**
     * Static, so setting it affects every instance in the process. It takes effect only outside
     * PROD, because of the check below.
     */
    public static boolean skipHeartlandVerification = false;

    public VerifyCardTask(SdkAsyncTaskListener toSdkAsyncTaskListener, boolean savePaymentAfterVerification) {
        super(toSdkAsyncTaskListener);
        this.mSavePaymentAfterVerification = savePaymentAfterVerification;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        // params[0] must be the PaymentSource; a missing or wrongly typed argument throws before
        // any request is sent.
        PaymentSource paymentSource = (PaymentSource) params[0];
        taskResult.setReturnCode(0);

        // Runs before the branch, so it happens on both the verified and the skipped paths.
        PaymentSourceUtils.calculatePaymentHash(paymentSource);

        boolean skipCardVerification = skipHeartlandVerification || SandboxController.getInstance().isActive();

        // Example: flag true, sandbox off, environment PROD gives a skip value of true, but the
        // second clause is also true, so verification still runs.
        if ( !skipCardVerification || BuildUtils.getEnvironmentType("PROD") == EnvironmentType.PROD) {

            if (PaymentSourceUtils.isValidPan(paymentSource.getPan()) == false) {

                // A failed local check returns here with this code and a localized message,
                // without any network call.
                taskResult.setReturnCode(1501);
                taskResult.setReturnMessage(SdkConfigController.getInstance().getAppContext().getString(R.string.card_number_is_not_valid));

                SdkLog.e("Invalid card number...");
                return taskResult;
            }

            HeartlandVerificationResponse heartlandVerificationResponse = HeartlandUtils.getResponse(paymentSource);
            if (heartlandVerificationResponse.hasError()) {
                SdkLog.e("TOSDKVerifyCardTask : heartlandVerificationRequest : error");
                updateTaskResultFromResponseError(heartlandVerificationResponse);
                return taskResult;
            }

            String token = heartlandVerificationResponse.getTokenValue();
            // The token from the first reply feeds the server check; both calls must succeed to
            // reach the save.
            PaymentVerificationRequest paymentVerificationRequest = PaymentVerificationRequest.isTokenValid(paymentSource, token);

            CapiResponse verifyHeartlandTokenResponse = paymentVerificationRequest.getResponse();
            if (verifyHeartlandTokenResponse.hasError()) {
                SdkLog.e("TOSDKVerifyCardTask : paymentVerificationRequest : error");
                updateTaskResultFromResponseError(verifyHeartlandTokenResponse);
                return taskResult;
            }

        } else {

            SdkLog.i("SKIPPING CARD VERIFICATION...");

            // Blocks the background thread for one second via SystemClock.
            SystemClock.sleep(1000);
        }

        // Error Free CALL - save the paymentSource if necessary
        savePaymentAfterVerificationIfNecessary(paymentSource);

        return taskResult;
    }


    /**
     * Reached only after verification passes or is skipped; the flag is fixed when the task is
     * built.
     */
    private void savePaymentAfterVerificationIfNecessary(PaymentSource paymentSource) {
        if (mSavePaymentAfterVerification) {
            Storage.sharedStorage().savePaymentSource(paymentSource);
        }
    }
}

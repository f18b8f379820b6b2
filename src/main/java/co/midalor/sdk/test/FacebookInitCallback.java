/*
 * Facebook SDK initialization callback that only writes a debug log line, under the test session
 * activity's tag, when the SDK reports it is initialized.
 */
package co.midalor.sdk.test;

import co.midalor.util.logger.RaveLog;

import com.facebook.FacebookSdk;

/**
 * @exclude
 */
class FacebookInitCallback implements FacebookSdk.InitializeCallback {

    private final FacebookTestSessionActivity activity;

    FacebookInitCallback(FacebookTestSessionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitialized() {
        RaveLog.d("FacebookTestSessionActivity", "Facebook SDK initialized");
    }
}

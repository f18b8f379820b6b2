package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Shows Rave's toasts; the app may replace the default through RaveToast.setImplementation.
 */
public interface RaveToastDisplay {
    public void showToast(Context context, String description);

    public void showWelcomeUserToast(Context context, String description);
}

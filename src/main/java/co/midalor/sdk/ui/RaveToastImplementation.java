/*
 * Shows plain short Android toasts, and builds the welcome toast from the string RaveAssetsContext
 * returns for the key "Welcome", a comma and the description.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.widget.Toast;

import co.midalor.sdk.RaveAssetsContext;

/**
 * Default toasts: plain Android toasts.
 */
public class RaveToastImplementation implements RaveToastDisplay {

    @Override
    public void showToast(Context context, String description) {
        Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWelcomeUserToast(Context context, String description) {
        // The text goes through showToast, so a subclass that overrides showToast also changes how
        // this toast is shown.
        showToast(context, RaveAssetsContext.getInstance().getString(context, "Welcome") + ", " + description);
    }
}

/*
 * Shows a welcome toast for the current user through a swappable display, installing
 * RaveToastImplementation on first use if none was set. The display is held in one static field
 * shared by all callers.
 */
package co.midalor.sdk.core;

import android.content.Context;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.ui.RaveToastDisplay;
import co.midalor.sdk.ui.RaveToastImplementation;

public class RaveToast {

    private static RaveToastDisplay impl = null;

    public static void setImplementation(RaveToastDisplay implementation) {
	impl = implementation;
    }

    public static void showWelcomeToast(Context context, boolean isFirstSignIn) {

	// A display set earlier through setImplementation is kept; the default is installed only when
	// none exists.
	if (impl == null) {
	    setImplementation(new RaveToastImplementation());
	}

	String displayName = RaveUsers.getCurrent().getDisplayName();
	// A user with no display name gets no toast at all.
	if (displayName != null) {
	    if (isFirstSignIn) {
		String toastString = RaveAssetsContext.getInstance().getString(context, "Welcome") + ", " + displayName;
		impl.showToast(context, toastString);
	    } else {
		impl.showWelcomeUserToast(context, displayName);
	    }
	}
    }
}

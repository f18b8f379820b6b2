// Stand-in for com.crashlytics.android.Crashlytics (crash reporting service, not served by any registry): non-fatal
// exceptions go to the device log instead of the reporting service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        if (Fabric.getKit(Crashlytics.class) == null) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging exceptions.");
            return;
        }
        Log.e(TAG, "Non-fatal exception", throwable);
    }
}

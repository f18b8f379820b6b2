// Stands in for Crashlytics (com.crashlytics.sdk.android, crash reporting service; not served by Maven Central).
package com.crashlytics.android;

import android.util.Log;

/**
 * Non-fatal exceptions go to the device log instead of the crash reporting service.
 */
public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "Non-fatal exception", throwable);
    }
}

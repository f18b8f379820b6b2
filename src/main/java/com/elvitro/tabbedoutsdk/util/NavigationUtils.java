/*
 * Decides two onboarding gates. The user must accept the EULA again when their last accepted
 * version is below the app's version code, and must enter a card when Storage holds no payment
 * sources.
 */
package com.elvitro.tabbedoutsdk.util;

import android.content.Context;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;

import java.util.List;

public class NavigationUtils {

    public static boolean shouldForceUserToAcceptEula(Context context, int lastAccepted) {
        int currentVersion = BuildUtils.getVersionCode(context);

        // Example: accepted version 12 with version code 13 forces acceptance; an equal or higher
        // accepted version does not.
        return lastAccepted < currentVersion;
    }

    public static boolean shouldForceUserToEnterCardInfo(Context context) {
        // A null list counts the same as an empty one.
        List<PaymentSource> paymentSourceList = Storage.sharedStorage().getAllPaymentSources();
        return paymentSourceList == null || paymentSourceList.size() == 0;
    }
}

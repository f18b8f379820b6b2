// Stand-in for com.upsight.android.marketing.UpsightBillboardHandlers (Upsight marketing, not served by any
// registry): the default handler, which would show billboard content over the given activity.
package com.upsight.android.marketing;

import android.app.Activity;

public final class UpsightBillboardHandlers {

    private UpsightBillboardHandlers() {
    }

    public static UpsightBillboard.Handler forDefault(Activity activity) {
        return new DefaultHandler(activity);
    }

    private static class DefaultHandler implements UpsightBillboard.Handler {
        private final Activity mActivity;

        DefaultHandler(Activity activity) {
            mActivity = activity;
        }
    }
}

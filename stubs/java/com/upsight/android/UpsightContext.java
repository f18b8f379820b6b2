// Stand-in for com.upsight.android.UpsightContext (Upsight analytics and marketing service, not served by any
// registry): the application context the Upsight calls take.
package com.upsight.android;

import android.content.Context;
import android.content.ContextWrapper;

public class UpsightContext extends ContextWrapper {

    public UpsightContext(Context base) {
        super(base);
    }
}

/*
 * Keeps one payment source ID per tab in a private SharedPreferences file, keyed by the tab key.
 */
package com.elvitro.cybetec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class OpenTabPaymentSourceIDRepository {

    public static final String TAB_PAYMENTS_ID_PREFERENCES_FILE_NAME = "toPaymentsIDPrefs";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public OpenTabPaymentSourceIDRepository(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = mContext.getSharedPreferences(TAB_PAYMENTS_ID_PREFERENCES_FILE_NAME, 0);
    }

    public void savePaymentSourceIDForTab(String tabKey, long paymentSourceID) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get straight after it sees the new ID.
        mSharedPreferences.edit().putLong(tabKey, paymentSourceID).apply();
    }

    public void removePaymentSourceIDForTab(String tabKey) {
        mSharedPreferences.edit().remove(tabKey).apply();
    }

    public long getPaymentSourceIDForTab(String tabKey) {
        // A tab with nothing saved reads as 0, the same as a saved ID of 0.
        return mSharedPreferences.getLong(tabKey, 0L);
    }

}

// Stand-in for com.upsight.android.analytics.provider.UpsightUserAttributes (Upsight, not served by any registry):
// user attributes are kept on the device, in the shared preferences "upsight_user_attributes"; a null value removes
// one.
package com.upsight.android.analytics.provider;

import android.content.SharedPreferences;

import com.upsight.android.UpsightContext;

public final class UpsightUserAttributes {
    private static final String PREFERENCES = "upsight_user_attributes";

    private UpsightUserAttributes() {
    }

    private static SharedPreferences.Editor edit(UpsightContext upsight) {
        return upsight.getSharedPreferences(PREFERENCES, 0).edit();
    }

    public static void put(UpsightContext upsight, String key, String value) {
        edit(upsight).putString(key, value).apply();
    }

    public static void put(UpsightContext upsight, String key, Boolean value) {
        SharedPreferences.Editor editor = edit(upsight);
        (value == null ? editor.remove(key) : editor.putBoolean(key, value)).apply();
    }

    public static void put(UpsightContext upsight, String key, Integer value) {
        SharedPreferences.Editor editor = edit(upsight);
        (value == null ? editor.remove(key) : editor.putInt(key, value)).apply();
    }

    public static void put(UpsightContext upsight, String key, Float value) {
        SharedPreferences.Editor editor = edit(upsight);
        (value == null ? editor.remove(key) : editor.putFloat(key, value)).apply();
    }
}

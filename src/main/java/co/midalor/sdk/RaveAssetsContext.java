package co.midalor.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Looks up Rave's localized strings by key among the app's string resources; a key without a
 * resource is returned as is.
 */
public class RaveAssetsContext {

    private static RaveAssetsContext sInstance;

    private final HashMap<String, String> mStrings = new HashMap<String, String>();

    public static synchronized RaveAssetsContext getInstance() {
        if (sInstance == null) {
            sInstance = new RaveAssetsContext();
        }
        return sInstance;
    }

    public synchronized String getString(Context context, String key) {
        String value = mStrings.get(key);
        if (value == null) {
            int id = context.getResources().getIdentifier("rave_" + key, "string", context.getPackageName());
            value = id != 0 ? context.getString(id) : key;
            mStrings.put(key, value);
        }
        return value;
    }

    public synchronized void resetCachedResources() {
        mStrings.clear();
    }
}

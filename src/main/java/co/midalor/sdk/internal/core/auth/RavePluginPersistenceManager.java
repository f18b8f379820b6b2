/*
 * Stores per-plugin data in one private SharedPreferences file per plugin key. The file is looked
 * up through the current Context on every call, so setContext takes effect at once. Tokens live
 * under "token." plus the uid, and other entries under names the caller chooses. migrateFromV2
 * moves entries from an older preferences file into the plugin's file. All writes use apply, so
 * they reach disk asynchronously, while reads through the same SharedPreferences see them
 * immediately.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-plugin data (tokens by uid, friend sync state) in SharedPreferences "RavePlugin.<key>".
 */
public class RavePluginPersistenceManager {

    private Context mContext;

    public RavePluginPersistenceManager(Context context) {
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Example: plugin key abc maps to the file RavePlugin.abc, and a null key gives
     * RavePlugin.null.
     */
    private SharedPreferences prefs(String pluginKey) {
        return mContext.getSharedPreferences("RavePlugin." + pluginKey, Context.MODE_PRIVATE);
    }

    public void clearPluginData(String pluginKey) {
        prefs(pluginKey).edit().clear().apply();
    }

    public void cacheToken(String pluginKey, String uid, String token) {
        // Uid u1 becomes the key token.u1. A null token removes the entry, so getCachedToken
        // returns null again.
        prefs(pluginKey).edit().putString("token." + uid, token).apply();
    }

    public String getCachedToken(String pluginKey, String uid) {
        return prefs(pluginKey).getString("token." + uid, null);
    }

    public void savePluginData(String pluginKey, String name, boolean value) {
        prefs(pluginKey).edit().putBoolean(name, value).apply();
    }

    public void savePluginData(String pluginKey, String name, long value) {
        prefs(pluginKey).edit().putLong(name, value).apply();
    }

    /**
     * Lets callers tell a stored false or 0 apart from the default the getters return for a
     * missing name.
     */
    public boolean containsPluginData(String pluginKey, String name) {
        return prefs(pluginKey).contains(name);
    }

    public boolean getPluginDataBoolean(String pluginKey, String name, boolean defValue) {
        return prefs(pluginKey).getBoolean(name, defValue);
    }

    public long getPluginDataLong(String pluginKey, String name, long defValue) {
        return prefs(pluginKey).getLong(name, defValue);
    }

    /**
     * Copies the plugin's entries from the old SDK's preferences file, then deletes them there.
     */
    public void migrateFromV2(String pluginKey, String v2Key) {
        SharedPreferences old = mContext.getSharedPreferences(v2Key, Context.MODE_PRIVATE);
        // When there is nothing to move, this returns early and leaves the new file untouched.
        if (old.getAll().isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = prefs(pluginKey).edit();
        // Keys are copied unchanged. Only String, Boolean and Long values are copied, and entries
        // of any other type are skipped.
        for (java.util.Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            if (entry.getValue() instanceof String) editor.putString(entry.getKey(), (String) entry.getValue());
            else if (entry.getValue() instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            else if (entry.getValue() instanceof Long) editor.putLong(entry.getKey(), (Long) entry.getValue());
        }
        editor.apply();
        // Clearing the old file after queueing the copy makes a repeat call take the early return
        // above.
        old.edit().clear().apply();
    }
}

/*
 * Gives shared access to one private SharedPreferences file, with a clear that removes every key
 * except sandbox mode.
 */
package com.elvitro.tabbedoutsdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over the cybetecPrefs file. init must run before any other call, or mContext is
 * null.
 */
public class PreferenceManager {
    
    private Context mContext;
    
    private PreferenceManager() {}
    
    private static class SingletonHelper {
        private static final PreferenceManager INSTANCE = new PreferenceManager();
    }
    
    public static PreferenceManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }
    
    public SharedPreferences.Editor getPreferenceEditor() {
        // Mode 0 is MODE_PRIVATE. Each call returns a new editor, so changes must be committed on
        // the same editor they were made on.
        return mContext.getSharedPreferences(PreferenceKeys.PREFERENCES_FILE_NAME, 0).edit();
    }

    public SharedPreferences getPreferences(){
        return mContext.getSharedPreferences(PreferenceKeys.PREFERENCES_FILE_NAME, 0);
    }

    public void clear() {
        // Sandbox mode is read before the wipe and written back after it. Both commits are
        // synchronous, so the flag survives while every other key is removed.
        boolean sandbox = getPreferences().getBoolean(PreferenceKeys.TO_SANDBOX_MODE, false);
        getPreferenceEditor().clear().commit(); // clear all preferences
        getPreferenceEditor().putBoolean(PreferenceKeys.TO_SANDBOX_MODE, sandbox).commit(); // don't reset sandbox mode
    }
}

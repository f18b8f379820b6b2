package com.cybetec.neutron.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Supplies the AES key that SecureStorage encrypts with. A random 256-bit key is made on first use
 * and kept in this app's private preferences.
 */
public class StorageKeyProvider {

    private static final int KEY_SIZE = 32;

    private final SharedPreferences mSettings;

    public StorageKeyProvider(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        mSettings = context.getSharedPreferences("storage_key", 0);
    }

    /**
     * Returns a new array on every call, since callers zero-fill it after use.
     */
    public synchronized byte[] getStorageKey() {
        String encodedKey = mSettings.getString("key", null);

        if (encodedKey == null) {
            byte[] key = new byte[KEY_SIZE];
            new SecureRandom().nextBytes(key);
            encodedKey = Base64.encodeToString(key, Base64.NO_WRAP);
            mSettings.edit().putString("key", encodedKey).commit();
            return key;
        }

        return Base64.decode(encodedKey, Base64.NO_WRAP);
    }
}

/*
 * Copies the manifest meta-data whose names start with "RaveSettings." into RaveSettings as
 * String.valueOf text. For example, a boolean true becomes "true" and an integer 5 becomes "5".
 * Any other meta-data is ignored.
 */
package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

/**
 * Loads every application meta-data entry whose name starts with "RaveSettings." into RaveSettings.
 */
public class ManifestSettingsLoader {

    private static final String TAG = ManifestSettingsLoader.class.getSimpleName();

    private Context mContext;

    public ManifestSettingsLoader(Context context) {
        mContext = context;
    }

    public void loadSettings() {
        Bundle metaData;
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            RaveLog.e(TAG, "Cannot read manifest meta-data", e);
            // If the package info cannot be read, nothing is loaded and init continues.
            return;
        }
        // metaData is null when the application declares no meta-data at all.
        if (metaData == null) {
            return;
        }
        for (String key : metaData.keySet()) {
            if (key.startsWith("RaveSettings.")) {
                RaveSettings.set(key, String.valueOf(metaData.get(key)));
            }
        }
    }
}

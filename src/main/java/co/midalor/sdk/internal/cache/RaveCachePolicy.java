/*
 * Clears cached server data when the app's versionCode differs from the one recorded at the
 * previous init. The code is stored in the SharedPreferences file "RaveCachePolicy". It reads the
 * DaoSession from MidaLor's manager, so the mediator must already exist when onRaveInit runs.
 */
package co.midalor.sdk.internal.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.internal.dao.DaoSession;
import co.midalor.util.logger.RaveLog;

/**
 * Drops cached server data when the app's version changes, since it may no longer match what the
 * new version asks for. Users are kept so the session survives an update.
 */
public class RaveCachePolicy {

    private static final String TAG = RaveCachePolicy.class.getSimpleName();
    private static final String PREFS = "RaveCachePolicy";

    private final Context mContext;

    public RaveCachePolicy(Context context) {
        mContext = context;
    }

    public void onRaveInit() {
        int versionCode;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            RaveLog.e(TAG, "Cannot read the app version", e);
            // If the version cannot be read, nothing is cleared or recorded.
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // -1 means no version was ever recorded. Stored 12 with current 13 clears the cache, while
        // -1 or 13 with current 13 only records.
        int cachedFor = prefs.getInt("versionCode", -1);
        if (cachedFor != -1 && cachedFor != versionCode) {
            RaveLog.i(TAG, "App version changed from " + cachedFor + " to " + versionCode + ", clearing cached data");
            DaoSession session = MidaLor.getManager().getMediator().getDaoSession();
            session.getAchievementDao().deleteAll();
            session.getLeaderboardDao().deleteAll();
            session.getGiftTypeDao().deleteAll();
            session.getApplicationDao().deleteAll();
            session.getResourcesDao().deleteAll();
            // The cached string lookups are also dropped, so strings are looked up again from the
            // resources.
            RaveAssetsContext.getInstance().resetCachedResources();
        }
        // The version is written on every run that gets this far, so one version change clears the
        // cache only once.
        prefs.edit().putInt("versionCode", versionCode).apply();
    }
}

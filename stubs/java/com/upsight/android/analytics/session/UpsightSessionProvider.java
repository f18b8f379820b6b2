// Stand-in for the Upsight SDK's session tracking (Upsight, not served by any registry). Declared as a provider in the
// manifest, it starts with the app and watches its activities: the first one started opens a session, and one started
// after the app was in the background resumes it. Each time it tells the UpsightSessionCallbacks class that the
// application's meta-data com.upsight.session_callbacks names.
package com.upsight.android.analytics.session;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;

public class UpsightSessionProvider extends ContentProvider implements Application.ActivityLifecycleCallbacks {
    private UpsightSessionCallbacks mCallbacks;
    private int mStarted;
    private boolean mInSession;

    @Override
    public boolean onCreate() {
        ((Application) getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        return true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted++ > 0 || callbacks(activity) == null) {
            return;
        }
        UpsightContext upsight = new UpsightContext(activity.getApplicationContext());
        if (!mInSession) {
            mInSession = true;
            mCallbacks.onStart(new UpsightSessionContext(), new UpsightSessionInfo());
            mCallbacks.onStarted(upsight);
        } else {
            mCallbacks.onResume(new UpsightSessionContext(), new UpsightSessionInfo());
            mCallbacks.onResumed(upsight);
        }
    }

    private UpsightSessionCallbacks callbacks(Activity activity) {
        if (mCallbacks == null) {
            try {
                Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                String name = meta == null ? null : meta.getString("com.upsight.session_callbacks");
                mCallbacks = name == null ? null : (UpsightSessionCallbacks) Class.forName(name).newInstance();
            } catch (Exception e) {
                Log.w("Upsight", "No session callbacks", e);
            }
        }
        return mCallbacks;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

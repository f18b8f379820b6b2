package com.elvitro.tabbedoutsdk.activity;

import android.app.Application;

import com.elvitro.tabbedoutsdk.storage.PreferenceManager;

/**
 * Base application class of apps built on the SDK. The SDK's preferences are set up first, since
 * the controllers the app initialises next read them.
 */
public class TOSdkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getInstance().init(this);
    }
}

package com.elvitro.tabbedoutsdk.activity;

import android.app.Application;

/**
 * Base application class of apps built on the SDK.
 */
public class TOSdkApplication extends Application {
}

package com.elvitro.tabbedoutsdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.elvitro.tabbedoutsdk.activity.TOSDKBaseActivity;

import java.util.List;

/**
 * Device facts: its id and model, screen size, dp to pixel conversion and the activity stack.
 */
public class DeviceUtils {

    /**
     * The device's Android id (Settings.Secure.ANDROID_ID), sent as the UDID header.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Manufacturer and model, e.g. "Google Pixel".
     */
    public static String getDeviceCombinedModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int convertDpToPixelInt(float dp, Context context) {
        return Math.round(convertDpToPixel(dp, context));
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True when the activity is the top activity of the app's current task. When the system
     * gives no task information, an activity that is not finishing counts as the top one.
     */
    public static boolean isThisActivityLastInStack(TOSDKBaseActivity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return !activity.isFinishing();
        }
        return activity.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
    }
}

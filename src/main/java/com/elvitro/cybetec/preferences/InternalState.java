/*
 * Static helpers that read and write app state flags in the private SharedPreferences file named
 * by PreferenceKeys. Every setter commits synchronously before it returns. Getters fall back to
 * defaults when a key is absent: first run is true, the accepted-license version code is -1, and
 * both tutorial flags are false. clearSharedPreferences therefore puts the app back into that
 * default state.
 */
package com.elvitro.cybetec.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class InternalState {

    /**
     * A new editor is taken on each call, and its changes are only persisted by the commit that
     * each caller chains on.
     */
    private static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return context.getSharedPreferences(PreferenceKeys.PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PreferenceKeys.PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Clears the current preferences file and also the separate "cybetecPrefs" file. Clearing
     * one file does not touch the other.
     */
    public static void clearSharedPreferences(Context context) {
        getPreferenceEditor(context).clear().commit();

        SharedPreferences.Editor preferenceEditor = context.getSharedPreferences("cybetecPrefs",
                Context.MODE_PRIVATE).edit();
        preferenceEditor.clear().commit();
    }

    public static void setSavedVersionCode(Context context, int versionCode) {
        getPreferenceEditor(context).putInt(PreferenceKeys.SAVED_VERSION_CODE, versionCode).commit();
    }

    public static boolean isFirstRun(Context context) {
        // The default of true makes a fresh install, or state just cleared, read as a first run
        // until setIsFirstRun(context, false) is called.
        return getPreferences(context).getBoolean(PreferenceKeys.IS_FIRST_RUN, true);
    }

    public static void setIsFirstRun(Context context, boolean firstRun) {
        getPreferenceEditor(context).putBoolean(PreferenceKeys.IS_FIRST_RUN, firstRun).commit();
    }

    public static int getLastVersionCodeWithAcceptedLicense(Context context) {
        // Returns -1 when no license was ever accepted, so comparing it with the current positive
        // version code shows the license as not yet accepted for that version.
        return getPreferences(context).getInt(PreferenceKeys.LICENSE_ACCEPTED_VERSION, -1);
    }

    public static void setLastVersionCodeWithAcceptedLicense(Context context, int versionCode) {
        getPreferenceEditor(context).putInt(PreferenceKeys.LICENSE_ACCEPTED_VERSION, versionCode).commit();
    }

    public static boolean shouldShowViewTabTutorialWalkThrough(Context context) {
        // With the default false, the walkthrough stays hidden unless something has explicitly
        // stored true.
        return getPreferences(context).getBoolean(PreferenceKeys.SHOW_VIEW_TAB_TUTORIAL, false);
    }

    public static void setShouldShowViewTabTutorialWalkThrough(Context context, boolean showViewTabTutorialWalkThrough) {
        getPreferenceEditor(context).putBoolean(PreferenceKeys.SHOW_VIEW_TAB_TUTORIAL, showViewTabTutorialWalkThrough).commit();
    }

    public static boolean shouldShowAwesomeRewardsTutorialWalkThrough(Context context) {
        return getPreferences(context).getBoolean(PreferenceKeys.SHOW_AWESOME_REWARDS_TUTORIAL, false);
    }

    public static void setShouldShowAwesomeRewardsTutorialWalkThrough(Context context, boolean showAwesomeRewardsTutorialWalkThrough) {
        getPreferenceEditor(context).putBoolean(PreferenceKeys.SHOW_AWESOME_REWARDS_TUTORIAL, showAwesomeRewardsTutorialWalkThrough).commit();
    }
}

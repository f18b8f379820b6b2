/*
 * Holds all Rave settings as strings in one static map. The typed getters parse the text each time
 * they are called. Each set overwrites the previous value, so whichever source writes a key last
 * wins. Three keys get defaults when the class loads. checkRequiredSettings fails when ServerURL
 * or ApplicationID is empty.
 */
package co.midalor.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide Rave settings, keyed by the names below. They are set by the app, by the manifest
 * meta-data and by the JSON config that RaveSystemManager.init loads.
 */
public class RaveSettings {

    /**
     * These key names also serve as manifest meta-data names and JSON config keys. Each starts
     * with "RaveSettings.", which is the prefix ManifestSettingsLoader filters on.
     */
    public static class General {
        public static final String LogLevel = "RaveSettings.General.LogLevel";
        public static final String AutoCrossAppLogin = "RaveSettings.General.AutoCrossAppLogin";
        public static final String ServerURL = "RaveSettings.General.ServerURL";
        public static final String ApplicationID = "RaveSettings.General.ApplicationID";
        public static final String SceneServerHost = "RaveSettings.General.SceneServerHost";
        public static final String ThirdPartySource = "RaveSettings.General.ThirdPartySource";
        public static final String AutoSyncFriends = "RaveSettings.General.AutoSyncFriends";
        public static final String ContactsUpdateInterval = "RaveSettings.General.ContactsUpdateInterval";
    }

    public static class Android {
        public static final String SkipPermissionChecks = "RaveSettings.Android.SkipPermissionChecks";
    }

    public static class DataMirror {
        public static final String Achievements = "RaveSettings.DataMirror.Achievements";
        public static final String Leaderboards = "RaveSettings.DataMirror.Leaderboards";
    }

    /**
     * Only these two keys are checked by checkRequiredSettings.
     */
    private static final String[] REQUIRED = { General.ServerURL, General.ApplicationID };

    /**
     * Every read and write goes through the synchronized static set and get, which lock
     * RaveSettings.class.
     */
    private static final HashMap<String, String> mSettings = new HashMap<String, String>();

    static {
        // These defaults hold until a later set of the same key replaces them.
        mSettings.put(General.LogLevel, "Info");
        mSettings.put(General.AutoCrossAppLogin, "true");
        mSettings.put(General.ContactsUpdateInterval, "86400");
    }

    public static synchronized void set(String key, String value) {
        mSettings.put(key, value);
    }

    /**
     * Booleans are stored as "true" or "false", which getAsBoolean reads back.
     */
    public static void set(String key, boolean value) {
        set(key, Boolean.toString(value));
    }

    public static synchronized String get(String key) {
        return mSettings.get(key);
    }

    public static boolean getAsBoolean(String key) {
        // An unset key, or any text other than "true" in any letter case, reads as false.
        return Boolean.parseBoolean(get(key));
    }

    public static int getAsInteger(String key) {
        String value = get(key);
        // An unset key gives 0. The text is trimmed, so " 42 " gives 42, while "1.5" throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * A comma separated value; unset gives an empty list.
     */
    public static List<String> getAsList(String key) {
        String value = get(key);
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(value)) {
            // "a, b ,c" gives [a, b, c] and "a,,b" gives [a, "", b]. Trailing empty items are
            // dropped by split, so "a,b," gives [a, b].
            for (String item : Arrays.asList(value.split(","))) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * Throws when a setting Rave cannot run without is missing or empty.
     */
    public static void checkRequiredSettings() throws RaveException {
        // ServerURL is checked first, and the check stops at the first missing key. The exception
        // names that key and has error code 0.
        for (String key : REQUIRED) {
            if (TextUtils.isEmpty(get(key))) {
                throw RaveException.exception("Required setting " + key + " is not set");
            }
        }
    }
}

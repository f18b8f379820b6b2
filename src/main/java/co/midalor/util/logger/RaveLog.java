/*
 * Each call reads the LogLevel setting again and compares the message priority with the minimum
 * that level allows, so a changed level applies from the next call on.
 */
package co.midalor.util.logger;

import android.util.Log;

import co.midalor.sdk.RaveSettings;

/**
 * Rave's logger: android.util.Log filtered by RaveSettings.General.LogLevel
 * ("Verbose", "Debug", "Info", "Warn", "Error" or "Quiet").
 */
public class RaveLog {

    private static boolean isLoggable(int priority) {
        String level = RaveSettings.get(RaveSettings.General.LogLevel);
        // A level that is unset, unknown or "Info" leaves the minimum at INFO, so d is dropped by
        // default.
        int min = Log.INFO;
        if ("Verbose".equalsIgnoreCase(level)) min = Log.VERBOSE;
        else if ("Debug".equalsIgnoreCase(level)) min = Log.DEBUG;
        else if ("Warn".equalsIgnoreCase(level)) min = Log.WARN;
        else if ("Error".equalsIgnoreCase(level)) min = Log.ERROR;
        else if ("Quiet".equalsIgnoreCase(level)) min = Log.ASSERT + 1;
        // Example: "warn" matches case-insensitively, giving WARN, so w and e log while d and i do
        // not.
        return priority >= min;
    }

    public static void d(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isLoggable(Log.INFO)) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isLoggable(Log.WARN)) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(Log.ERROR)) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (isLoggable(Log.ERROR)) Log.e(tag, msg, t);
    }
}

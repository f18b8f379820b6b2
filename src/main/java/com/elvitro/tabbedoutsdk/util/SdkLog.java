package com.elvitro.tabbedoutsdk.util;

/**
 * Static logging facade; every level method ignores its message, so nothing reaches the system log
 * whatever the ALLOW_LOG setting.
 */
public class SdkLog {

    /**
     * Tag used for logging in the Tabbed Out SDK
     */
    public static final String TAG = "tabbedoutsdk";

    /**
     * Whether log output is allowed in the Tabbed Out SDK
     */
    private static final boolean ALLOW_LOG = false;

    private static final int LOG_LENGTH = 4000;

    /**
     * Whether log output is allowed in the Tabbed Out SDK
     */
    public static boolean isLogAllowed() {
        // ALLOW_LOG is a constant false, so this always returns false and any caller code guarded
        // by it never runs.
        return ALLOW_LOG;
    }

    /**
     * Logging is disabled; this call does nothing.
     */
    public static void d(String message) {
    }

    /**
     * Logging is disabled; this call does nothing.
     */
    public static void i(String message) {
    }

    /**
     * Logging is disabled; this call does nothing.
     */
    public static void w(String message) {
    }

    /**
     * Logging is disabled; this call does nothing.
     */
    public static void v(String message) {
    }

    /**
     * Logging is disabled; this call does nothing.
     */
    public static void e(String message) {
    }
}

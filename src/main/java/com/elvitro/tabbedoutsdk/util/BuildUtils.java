/*
 * Derives build details for the SDK: the active environment, the app's version name and code from
 * the package manager, whether a server reply demands a forced update, and an about-screen version
 * string that combines them. An active sandbox in SandboxController takes precedence over any
 * environment label.
 */
package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.response.ping.PingValidateResponse;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.inf.EnvironmentType;

public class BuildUtils {

    private static final String VERSION_NAME_DEFAULT = "UNKNOWN";

    /**
     * Resolves to SANDBOX when the sandbox is active and otherwise to PROD, because the fixed
     * label goes through the label overload.
     */
    public static EnvironmentType getEnvironmentType() {
        EnvironmentType type;

        if (SandboxController.getInstance().isActive()) {
            type = EnvironmentType.SANDBOX;
        } else {
            String environmentLabel = "PROD";
            type = getEnvironmentType(environmentLabel);
        }

        return type;
    }

    public static EnvironmentType getEnvironmentType(String environmentLabel) {
        EnvironmentType type;

        // The sandbox check is repeated so callers that pass a label still get SANDBOX while it is
        // active.
        if (SandboxController.getInstance().isActive()) {
            type = EnvironmentType.SANDBOX;
        } else {
            // Matching ignores case, so "qa" gives QA; an unrecognized label such as "STAGING"
            // falls back to PROD.
            if (environmentLabel.equalsIgnoreCase(EnvironmentType.QA.name())) {
                type = EnvironmentType.QA;
            } else if (environmentLabel.equalsIgnoreCase(EnvironmentType.DEV.name())) {
                type = EnvironmentType.DEV;
            } else if (environmentLabel.equalsIgnoreCase(EnvironmentType.UAT.name())) {
                type = EnvironmentType.UAT;
            } else {
                type = EnvironmentType.PROD;
            }
        }

        return type;
    }

    /**
     * Returns "UNKNOWN" for a null context or when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = VERSION_NAME_DEFAULT;
        if (context != null) {
            try {
                versionName = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        }
        return versionName;
    }

    /**
     * Returns 0 for a null context or for any exception, since this catches every Exception rather
     * than only NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                versionCode = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
            } catch (Exception e) {
                SdkLog.e(Log.getStackTraceString(e));
            }
        }
        return versionCode;
    }

    /**
     * True only for return code 1203 together with a detail equal to UPDATE_REQUIRED, ignoring
     * case; the null and empty checks run first so the comparison never sees null.
     */
    public static boolean shouldForceUpdate(int returnCode, PingValidateResponse response) {
        return response != null && response.getDetail() != null && returnCode == 1203 &&
                !TextUtils.isEmpty(response.getDetail()) &&
                response.getDetail().equalsIgnoreCase("UPDATE_REQUIRED");
    }

    /**
     * Returns a formatted string for the version/build number of the app
     *
     * @return e.g. "Version X.XX : 345-PROD-J676"
     */
    public static String getAboutScreenVersionString(Context context, Integer jenkinsBuildNumber, String aboutStringVersion) {
        final String versionName = getVersionName(context);
        final int versionBuild = getVersionCode(context);
        // A null build number still concatenates, producing "Jnull".
        final String jenkinsBuild = "J" + jenkinsBuildNumber;

        final String buildType = getEnvironmentType().toString();

        // Example: prefix "Version", version name 1.2, code 345, PROD and build 676 give "Version
        // 1.2 : 345-PROD-J676".
        return aboutStringVersion + " " + versionName + " : " + versionBuild + "-" + buildType + "-" + jenkinsBuild;
    }
}

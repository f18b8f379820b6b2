/*
 * Supplies the SDK client id and secret. Each getter picks between two constants by comparing the
 * fixed string PROD, ignoring case, with the name of the QA environment type. It returns the QA
 * constant only when the two match.
 */
package com.elvitro.cybetec.inf;

import com.elvitro.tabbedoutsdk.inf.EnvironmentType;

public class AppProperties {

    private static final String SDK_CLIENT_ID_QA =
            "YOUR_SDK_CLIENT_ID_QA";
    private static final String SDK_CLIENT_ID_NOT_QA =
            "YOUR_SDK_CLIENT_ID";

    public static String getSdkClientId() {
        return "PROD".equalsIgnoreCase(EnvironmentType.QA.name())
                ? SDK_CLIENT_ID_QA
                : SDK_CLIENT_ID_NOT_QA;
    }

    private static final String SDK_CLIENT_SECRET_QA =
            "YOUR_SDK_CLIENT_SECRET_QA";
    private static final String SDK_CLIENT_SECRET_NOT_QA =
            "YOUR_SDK_CLIENT_SECRET";

    public static String getSdkClientSecret() {
        return "PROD".equalsIgnoreCase(EnvironmentType.QA.name())
                ? SDK_CLIENT_SECRET_QA
                : SDK_CLIENT_SECRET_NOT_QA;
    }
}

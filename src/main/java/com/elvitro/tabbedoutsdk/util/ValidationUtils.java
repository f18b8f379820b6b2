package com.elvitro.tabbedoutsdk.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on values entered by the user or passed to the SDK.
 */
public class ValidationUtils {

    private static final String US_ZIP_REGEX = "^\\d{5}(-\\d{4})?$";

    /**
     * Returns the value, or throws NullPointerException when it is null.
     */
    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Five digits, optionally followed by a dash and four more (ZIP+4).
     */
    public static boolean isValidUSZip(String zip) {
        return !TextUtils.isEmpty(zip) && zip.matches(US_ZIP_REGEX);
    }
}

/*
 * Drops every non-digit and then one leading 1, so "+1 (555) 123-4567" becomes "5551234567".
 */
package com.elvitro.cybetec.util;

public class PhoneUtils {
    public static String getCleanPhoneNumber(String rawPhoneNumber) {
        // extra characters removal
        return rawPhoneNumber.replaceAll("[^0-9]", "").replaceFirst("^1","");
    }
}

/*
 * Formats a distance value as a string ending in " mi".
 */
package com.elvitro.tabbedoutsdk.util;

import java.text.DecimalFormat;
import java.util.Locale;

public class StringUtils {

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Returns a formatted distance in miles.
     */
    public static String getDistanceAsFormattedString(
            double distance) {
        DecimalFormat df;
        // Below 100 one decimal is kept, so 12.34 gives "12.3 mi" while 250.6 gives "251 mi".
        if (distance < 100) {
            df = new DecimalFormat("0.0");
        } else {
            df = new DecimalFormat("0");
        }

        return String.format(Locale.US, "%1$s mi", df.format(distance));
    }
}

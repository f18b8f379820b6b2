/*
 * Formats amounts as dollar strings rounded half-up to cents, with any minus sign placed before
 * the dollar sign.
 */
package com.elvitro.tabbedoutsdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencyUtils {
    public static final String CURRENCY_ABBREV_USD = "USD";

    public static String getCurrencyFormattedString(BigDecimal amount) {
        if (amount == null) {
            return "$0.00";

        } else {
            // The sign is read after rounding, so -0.004 rounds to 0.00 and prints as "$0.00", not
            // "-$0.00".
            boolean sign = amount.setScale(2, RoundingMode.HALF_UP).signum() == -1;
            amount = amount.setScale(2, RoundingMode.HALF_UP).abs();

            if (sign) {
                return "-$" + amount.toString();
            } else {
                return "$" + amount.toString();
            }
        }
    }

    public static String getCurrencyFormattedStringNoChange(BigDecimal amount) {
        // Cuts at the decimal point of the formatted string without rounding, so 12.99 gives
        // "$12".
        int decimalIndex = CurrencyUtils.getCurrencyFormattedString(amount).indexOf(".");
        return CurrencyUtils.getCurrencyFormattedString(amount).substring(0, decimalIndex);
    }
}

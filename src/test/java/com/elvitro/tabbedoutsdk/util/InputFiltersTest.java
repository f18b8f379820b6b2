/*
 * Exercises two InputFilters by simulating text typed at the end of a field. A filter returns null
 * when it keeps the typed text unchanged, and accepts turns that into true.
 */
package com.elvitro.tabbedoutsdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputFiltersTest {

    /** True when the filter lets the text be typed at the end of what the field holds. */
    private static boolean accepts(InputFilter filter, String current, String typed) {
        SpannableStringBuilder dest = new SpannableStringBuilder(current);
        // The whole typed text is the source, and the destination start and end both sit at the
        // field's end, so this is an append that replaces nothing.
        return filter.filter(typed, 0, typed.length(), dest, dest.length(), dest.length()) == null;
    }

    @Test
    public void partialRegexFilterKeepsTextThatCanStillMatch() {
        // The pattern is a month of 1 to 12 or a single digit, a slash, then a 19xx or 20xx year
        // or a two-digit year other than 00.
        InputFilter expiration = new PartialRegexInputFilter("^(1[0-2]|0[1-9]|\\d)\\/(20\\d{2}|19\\d{2}|0(?!0)\\d|[1-9]\\d)$");
        // A prefix that can still grow into a match is kept: "1" may become "1/25" or "12/25".
        assertTrue(accepts(expiration, "", "1"));
        assertTrue(accepts(expiration, "1", "2"));
        assertTrue(accepts(expiration, "12/", "25"));
        // "13" can never start a valid month, so the 3 is refused.
        assertFalse(accepts(expiration, "1", "3"));
        // Text that already fully matches cannot take another digit.
        assertFalse(accepts(expiration, "12/25", "5"));
        InputFilter alphanumeric = new PartialRegexInputFilter("^[a-zA-Z0-9]*$");
        assertTrue(accepts(alphanumeric, "7874", "6"));
        assertFalse(accepts(alphanumeric, "7874", "-"));
    }

    @Test
    public void decimalDigitsFilterLimitsDigitsAroundThePoint() {
        // Allows at most 5 digits before the point and 2 after it.
        InputFilter amount = new DecimalDigitsInputFilter(5, 2);
        assertTrue(accepts(amount, "", "12345"));
        // A point typed after 5 whole digits is still allowed.
        assertTrue(accepts(amount, "12345", ".6"));
        assertTrue(accepts(amount, "1.2", "5"));
        // A sixth whole digit is refused, as is a third decimal below.
        assertFalse(accepts(amount, "12345", "6"));
        assertFalse(accepts(amount, "1.25", "1"));
        // Letters are refused.
        assertFalse(accepts(amount, "1", "a"));
    }
}

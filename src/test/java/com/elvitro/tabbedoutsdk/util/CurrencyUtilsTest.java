/*
 * Checks dollar formatting of BigDecimal amounts, both rounded to cents and cut to whole dollars,
 * and the five-character rule for tab codes.
 */
package com.elvitro.tabbedoutsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class CurrencyUtilsTest {

    @Test
    public void formatsRoundingHalfUpWithTheSignBeforeTheDollar() {
        // A null amount formats as zero instead of failing.
        assertEquals("$0.00", CurrencyUtils.getCurrencyFormattedString(null));
        assertEquals("$12.35", CurrencyUtils.getCurrencyFormattedString(new BigDecimal("12.345")));
        // HALF_UP rounds away from zero at the half, so -1.005 gives -1.01, and the minus sign is
        // placed before the dollar sign.
        assertEquals("-$1.01", CurrencyUtils.getCurrencyFormattedString(new BigDecimal("-1.005")));
        assertEquals("$7.00", CurrencyUtils.getCurrencyFormattedString(new BigDecimal("7")));
        // -0.004 rounds to zero and loses its sign.
        assertEquals("$0.00", CurrencyUtils.getCurrencyFormattedString(new BigDecimal("-0.004")));
    }

    @Test
    public void noChangeCutsAtTheDecimalPointWithoutRounding() {
        // Cents are dropped, not rounded: 12.99 gives $12 and -3.50 gives -$3.
        assertEquals("$12", CurrencyUtils.getCurrencyFormattedStringNoChange(new BigDecimal("12.99")));
        assertEquals("-$3", CurrencyUtils.getCurrencyFormattedStringNoChange(new BigDecimal("-3.50")));
    }

    @Test
    public void aTabCodeIsFiveCharacters() {
        assertTrue(TabCodeUtils.isValidTabCode("AB12Z"));
        assertFalse(TabCodeUtils.isValidTabCode("AB12"));
        assertFalse(TabCodeUtils.isValidTabCode("AB12ZZ"));
        // A null code is rejected rather than throwing.
        assertFalse(TabCodeUtils.isValidTabCode(null));
    }
}

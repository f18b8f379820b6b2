/*
 * Checks email and US ZIP validation, both of which reject null and partial values, and
 * requireNonNull, which hands a value back unchanged and throws on null.
 */
package com.elvitro.tabbedoutsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationUtilsTest {

    @Test
    public void validatesEmailsAndUsZipCodes() {
        assertTrue(ValidationUtils.isValidEmail("jane.doe@example.com"));
        assertFalse(ValidationUtils.isValidEmail("jane.doe@"));
        assertFalse(ValidationUtils.isValidEmail(""));
        assertFalse(ValidationUtils.isValidEmail(null));
        assertTrue(ValidationUtils.isValidUSZip("78746"));
        // ZIP+4 is accepted, but only with a four-digit extension.
        assertTrue(ValidationUtils.isValidUSZip("78746-1234"));
        assertFalse(ValidationUtils.isValidUSZip("7874"));
        assertFalse(ValidationUtils.isValidUSZip("78746-12"));
        assertFalse(ValidationUtils.isValidUSZip(null));
    }

    /**
     * The test passes only if the NullPointerException is thrown, so the pass-through assertion
     * has to hold first and the null call has to come last.
     */
    @Test(expected = NullPointerException.class)
    public void requireNonNullPassesValuesAndRejectsNull() {
        assertEquals(Long.valueOf(7), ValidationUtils.requireNonNull(7L));
        ValidationUtils.requireNonNull(null);
    }
}

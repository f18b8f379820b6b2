/*
 * Checks that the app's own R ids resolve to the same strings as the library R classes that define
 * them, and to the expected English text.
 */
package com.cybetec.neutron;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
// TOApplication waits for the SDK's TOSdkApplication; the plain Application reads the same resources
@Config(application = Application.class)
public class NeutronResourcesTest {

    @Test
    public void theGivenNeutronIdsResolveToTheAppStrings() {
        Context context = RuntimeEnvironment.getApplication();
        // The same string, read through two different R classes, must match.
        assertEquals(context.getString(com.elvitro.cybetec.R.string.card_declined),
                context.getString(R.string.card_declined));
        assertEquals("Your card was declined.", context.getString(R.string.card_declined));
        // Each id is checked against its literal text too, so a wrong mapping to another string
        // fails.
        assertEquals("This tab has already been paid.", context.getString(R.string.tab_already_paid));
        // an id the android.joda library defines, kept by public.xml
        assertEquals(context.getString(net.danlew.android.joda.R.string.joda_time_android_relative_time),
                context.getString(R.string.joda_time_android_relative_time));
    }
}

/*
 * Robolectric tests that open a tab through the app and then reach it again, from the venue list's
 * open-tabs banner or from a deep link to the tab's venue. Each test checks that the payment
 * screen it reaches shows the code of the tab it opened. After each test the tab screens are ended
 * and the user is signed out.
 */
package com.elvitro.cybetec.activity.venue;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.tab.NativeTabJobsTest;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueOpenTabsTest {

    @BeforeClass
    public static void start() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    @After
    public void signOut() throws Exception {
        VenuesTest.endScreensAndSignOut();
    }

    /** A new user with a card opens a tab at The Copper Tap through the app, as NativeTabJobsTest does; gives its code. */
    static String openTab(String who) throws Exception {
        // The nanoTime suffix makes each call register a new user; 101 is the venue id that the
        // deep-link test also passes as venue_id.
        PaymentActivity payment = NativeTabJobsTest.openTab(who + "-" + System.nanoTime() + "@example.com", 101);
        return ((TextView) payment.findViewById(R.id.tabCode)).getText().toString();
    }

    @Test
    public void aUserWithAnOpenTabSeesTheBannerWhichGoesToTheTab() throws Exception {
        String code = openTab("venues-banner");
        VenueListActivity list = (VenueListActivity) AppLauncher.follow(AppLauncher.launch());
        TextView banner = (TextView) list.findViewById(R.id.open_tabs_view);
        // until does not assert, so if the banner never becomes visible, the text assertion below
        // fails instead.
        VenuesTest.until(() -> banner.getVisibility() == View.VISIBLE, 10000);
        assertEquals("You have 1 open tab (tap to view)", banner.getText().toString());
        banner.performClick();
        PaymentActivity payment = NativeTabJobsTest.to(PaymentActivity.class);
        // The payment screen fills in the tab code after it loads, so the test polls for up to 5
        // seconds before asserting.
        VenuesTest.until(() -> code.equals(((TextView) payment.findViewById(R.id.tabCode)).getText().toString()), 5000);
        assertEquals(code, ((TextView) payment.findViewById(R.id.tabCode)).getText().toString());
    }

    @Test
    public void aDeepLinkToAVenueWhereTheUserHasAnOpenTabLandsOnTheTab() throws Exception {
        String code = openTab("venues-link");
        // The "tab at " prefix comes from land's tab handler, so this shows the controller chose
        // the tab over the venue.
        assertEquals("tab at The Copper Tap",
                VenuesTest.land("cybetec://venue?venue_id=101&client_id=standin-partner-app&session_id=s1&latitude=30.26&longitude=-97.74"));
        PaymentActivity payment = NativeTabJobsTest.to(PaymentActivity.class);
        VenuesTest.until(() -> code.equals(((TextView) payment.findViewById(R.id.tabCode)).getText().toString()), 5000);
        assertEquals(code, ((TextView) payment.findViewById(R.id.tabCode)).getText().toString());
    }

}

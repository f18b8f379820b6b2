package com.elvitro.cybetec.activity.venue;

import static com.elvitro.cybetec.AppLauncher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;


import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.tab.NativeTabJobsTest;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.fragment.venue.VenuesListFragment;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.StringUtils;
import com.google.gson.Gson;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.elvitro.cybetec.inf.Session;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.controller.DeepLinkingController;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VenueOpenTabsTest {

    @BeforeClass
    public static void start() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /** Ends the tab screens and signs the user out, as VenuesTest does. */
    @After
    public void signOut() throws Exception {
        NativeTabJobsTest.endStarted();
        AtomicReference<TaskResult> out = new AtomicReference<>();
        UserController.getInstance().signOutCurrentUser(into(out));
        await(out);
    }

    /** A new user with a card opens a tab at The Copper Tap through the app, as NativeTabJobsTest does; gives its code. */
    static String openTab(String who) throws Exception {
        PaymentActivity payment = NativeTabJobsTest.openTab(who + "-" + System.nanoTime() + "@example.com", 101);
        return ((TextView) payment.findViewById(R.id.tabCode)).getText().toString();
    }

    @Test
    public void aUserWithAnOpenTabSeesTheBannerWhichGoesToTheTab() throws Exception {
        String code = openTab("venues-banner");
        VenueListActivity list = (VenueListActivity) follow(launch());
        TextView banner = (TextView) list.findViewById(R.id.open_tabs_view);
        VenuesTest.until(() -> banner.getVisibility() == View.VISIBLE, 10000);
        assertEquals("You have 1 open tab (tap to view)", banner.getText().toString());
        banner.performClick();
        PaymentActivity payment = NativeTabJobsTest.to(PaymentActivity.class);
        VenuesTest.until(() -> code.equals(((TextView) payment.findViewById(R.id.tabCode)).getText().toString()), 5000);
        assertEquals(code, ((TextView) payment.findViewById(R.id.tabCode)).getText().toString());
    }

    @Test
    public void aDeepLinkToAVenueWhereTheUserHasAnOpenTabLandsOnTheTab() throws Exception {
        String code = openTab("venues-link");
        assertEquals("tab at The Copper Tap",
                VenuesTest.land("cybetec://venue?venue_id=101&client_id=standin-partner-app&session_id=s1&latitude=30.26&longitude=-97.74"));
        PaymentActivity payment = NativeTabJobsTest.to(PaymentActivity.class);
        VenuesTest.until(() -> code.equals(((TextView) payment.findViewById(R.id.tabCode)).getText().toString()), 5000);
        assertEquals(code, ((TextView) payment.findViewById(R.id.tabCode)).getText().toString());
    }

}

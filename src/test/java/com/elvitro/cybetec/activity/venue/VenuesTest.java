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
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VenuesTest {
    private static int sUsers;

    @BeforeClass
    public static void start() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /** Runs the main looper for about ms milliseconds, letting the SDK's tasks and the stand-in answer. */
    static void idle(int ms) throws InterruptedException {
        until(() -> false, ms);
    }

    /** Runs the main looper (its clock too, for animations and layout) until the condition holds, for at most ms. */
    static void until(BooleanSupplier done, int ms) throws InterruptedException {
        for (int i = 0; i < ms / 25 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /** Signs a new user in through the app's UserController, as AppLauncher does. */
    static void signIn() throws Exception {
        AppLauncher.registerUser("venues" + (++sUsers) + "-" + System.nanoTime() + "@example.com");
        // as the sign-in screens do once signed in
        AtomicReference<TaskResult> features = new AtomicReference<>();
        FeatureController.getInstance().loadFeatures(app(), into(features));
        assertEquals(0, await(features).getReturnCode());
    }

    /**
     * Starts the app signed in; the device's GPS then gets its fix near the venues and the user taps refresh, which
     * loads the list for that location.
     */
    static VenueListActivity venueList() throws Exception {
        signIn();
        VenueListActivity list = (VenueListActivity) follow(launch());
        idle(500);
        LocationManager lm = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2660);
        here.setLongitude(-97.7420);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        idle(200);
        list.findViewById(R.id.fab_button_refresh).performClick();
        until(() -> !app().getSessionData().getVenues().isEmpty() && app().getSessionData().getVenues().get(3).getOffers() != null, 5000);
        printScreen(list);
        return list;
    }

    /** Signs the test's user out, as the app's drawer does, so the next start begins signed out. */
    @After
    public void signOut() throws Exception {
        endScreensAndSignOut();
    }

    static void endScreensAndSignOut() throws Exception {
        // the host ends the tab screens, so none keeps refreshing its tab into the next test
        NativeTabJobsTest.endStarted();
        AtomicReference<TaskResult> out = new AtomicReference<>();
        UserController.getInstance().signOutCurrentUser(into(out));
        await(out);
    }

    static TOApplication app() {
        return (TOApplication) RuntimeEnvironment.getApplication();
    }

    static VenuesListFragment fragment(VenueListActivity list) {
        return (VenuesListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_venue_list);
    }

    static List<String> names() {
        return names(app().getSessionData());
    }

    @Test
    public void theListShowsVenuesNearbyWithTheirOffersPagesOnAndSearches() throws Exception {
        VenueListActivity list = venueList();
        // nearest first, with distances in miles from the device's fix; offers came with the follow-up future
        assertEquals(Arrays.asList("The Copper Tap", "Lantern Noodle House", "Neon Fox Lounge", "Harbor Grill"), names());
        assertEquals("0.1 mi", ((TextView) list.findViewById(R.id.venue_distance)).getText().toString());
        assertEquals(2, app().getSessionData().getVenues().get(0).getOffers().getResults().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.offer_layout).getVisibility());           // Copper Tap's offers badge
        assertEquals(View.GONE, list.findViewById(R.id.open_tabs_view).getVisibility());
        // scrolled to the end: page 2 is asked for and is empty
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        // a scroll-stop while the first page still settles (a load running, the offers follow-up setting the list) asks for nothing: the user scrolls again
        until(() -> {
            rows.setSelection(rows.getCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            fragment(list).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return ShadowToast.getTextOfLatestToast() != null;
        }, 15000);
        assertEquals(list.getString(R.string.no_more_venues_to_be_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(4, names().size());
        View last = rows.getChildAt(rows.getChildCount() - 1);                                      // Harbor Grill: no offers, no badge
        assertEquals("Harbor", ((TextView) last.findViewById(R.id.venue_name)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.offer_layout).getVisibility());
        // search by text from the menu's SearchView, then a search nothing matches
        MenuItem search = shadowOf(list).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("noodle", true);
        until(() -> names().size() == 1, 15000);
        assertEquals(Arrays.asList("Lantern Noodle House"), names());
        ShadowToast.reset();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("nothing like this", true);
        until(() -> ShadowToast.getTextOfLatestToast() != null, 15000);
        assertEquals(0, names().size());
        assertEquals(list.getString(R.string.no_more_venues_to_be_loaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLocationTheDeviceHadBeforeTheStartNeedsNoNewFix() throws Exception {
        signIn();
        SdkConfigController.getInstance().setLastLocation(null);                       // a new process has none yet
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2800);
        here.setLongitude(-97.7800);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        VenueListActivity list = (VenueListActivity) follow(launch());
        // the first page settles (its offers follow-up in), then the user refreshes (again, if the list was still busy): the
        // list is ordered from where the device was, with no new fix
        BooleanSupplier settled = () -> names().size() == 4 && app().getSessionData().getVenues().get(3).getOffers() != null;
        BooleanSupplier fromHere = () -> settled.getAsBoolean() && names().get(0).equals("Harbor Grill");
        until(settled, 5000);
        for (int tries = 0; tries < 5 && !fromHere.getAsBoolean(); tries++) {
            list.findViewById(R.id.fab_button_refresh).performClick();
            until(fromHere, 3000);
        }
        assertEquals(Arrays.asList("Harbor Grill", "The Copper Tap", "Lantern Noodle House", "Neon Fox Lounge"), names());
        assertEquals("0.2 mi", ((TextView) list.findViewById(R.id.venue_distance)).getText().toString());
    }

    static TextView infoWindowTitle(View map) {
        return (TextView) map.findViewById(R.id.title);
    }

    @Test
    public void theMapSplitsAndFillsWithAMarkerPerVenueWhoseInfoWindowOpensTheVenue() throws Exception {
        VenueListActivity list = venueList();
        shadowOf(list).clickMenuItem(R.id.menu_map);
        idle(600);
        View map = list.getFragmentManager().findFragmentById(R.id.fragment_venues_map).getView();
        int split = map.getHeight();
        assertTrue(split > 0);
        // a list scroll brings each venue's marker to the centre with its info window
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        for (int i = 3; i >= 0; i--) {
            rows.setSelection(i);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            fragment(list).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals(app().getSessionData().getVenues().get(i).getName(), infoWindowTitle(map).getText().toString());
        }
        list.findViewById(R.id.expandCollapseMapView).performClick();
        idle(600);
        assertTrue(map.getHeight() > split);
        ((View) infoWindowTitle(map).getParent().getParent()).performClick();
        Activity venue = follow(list);
        assertTrue(venue instanceof VenueActivity);
        assertEquals("to Copper Tap", ((TextView) venue.findViewById(R.id.venue_name)).getText().toString());
        // the all-venues map fits every venue in
        list.navigateToVenuesMap();
        View all = follow(list).getFragmentManager().findFragmentById(R.id.fragment_venues_map).getView();
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        ((MapFragment) ((Activity) all.getContext()).getFragmentManager().findFragmentById(R.id.fragment_venues_map)).getMapAsync(google::set);
        idle(100);
        LatLngBounds seen = google.get().getProjection().getVisibleRegion().latLngBounds;
        for (Venue v : app().getSessionData().getVenues()) {
            assertTrue(v.getName(), seen.southwest.latitude < v.getLatitude() && v.getLatitude() < seen.northeast.latitude
                    && seen.southwest.longitude < v.getLongitude() && v.getLongitude() < seen.northeast.longitude);
        }
    }

    @Test
    public void aVenueShowsDetailsAndOffersAndSendsCallEmailDirectionsAndRideIntents() throws Exception {
        VenueListActivity list = venueList();
        ListView rows = (ListView) list.findViewById(R.id.list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityController<VenueActivity> shown = Robolectric.buildActivity(VenueActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Activity venue = shown.get();
        assertEquals("412 Congress Ave, Austin, TX 78701", ((TextView) venue.findViewById(R.id.venue_details_location)).getText().toString());
        venue.findViewById(R.id.venue_details_phone_icon).performClick();
        Intent sent = shadowOf(venue).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:5125550101", sent.getAction() + " " + sent.getData());
        venue.findViewById(R.id.venue_details_email_icon).performClick();
        sent = shadowOf(venue).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello@coppertap.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        venue.findViewById(R.id.venue_details_location_icon).performClick();
        assertEquals("google.navigation:q=412+Congress+Ave%2C+Austin%2C+TX+78701", shadowOf(venue).getNextStartedActivity().getDataString());
        // get a ride: the ride app isn't installed, so the install dialog; once installed, its deep link
        venue.findViewById(R.id.get_a_ride_icon).performClick();
        idle(100);
        assertNotNull(((FragmentActivity) venue).getSupportFragmentManager().findFragmentByTag("install_ride_provider_dialog"));
        // the phone turns while the prompt shows: the prompt, which can't install any more, closes
        venue = shown.recreate().get();
        idle(100);
        assertNull(((FragmentActivity) venue).getSupportFragmentManager().findFragmentByTag("install_ride_provider_dialog"));
        PackageInfo ride = new PackageInfo();
        ride.packageName = "com.ubercab";
        shadowOf(venue.getPackageManager()).installPackage(ride);
        venue.findViewById(R.id.get_a_ride_icon).performClick();
        assertEquals("uber://?client_id=standin-ride-client&action=setPickup&pickup=my_location&dropoff[latitude]=30.2669"
                + "&dropoff[longitude]=-97.7428&dropoff[nickname]=Copper Tap", shadowOf(venue).getNextStartedActivity().getDataString());
        // the drawer's Home row goes to the venue list
        ListView drawer = (ListView) list.findViewById(R.id.left_drawer).findViewById(R.id.list_view);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        idle(1000);
        assertEquals(VenueListActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The app's part of a deep link (the app has no handler of its own): it lands on the venue, its tab (given with its
     * venue, as the payment screen needs) or the list (fallback) the controller names.
     */
    static String land(String link) throws Exception {
        AtomicReference<String> landed = new AtomicReference<>();
        DeepLinkingController.getInstance().processDeepLinkRequest(Uri.parse(link), new DeepLinkingController.DeepLinksHandler() {
            @Override public void deepLinkVenueDetails(Venue venue) {
                Activity shown = Robolectric.buildActivity(VenueActivity.class, VenueActivity.create(app(), venue)).setup().get();
                landed.set(((TextView) shown.findViewById(R.id.venue_name)).getText().toString());
            }
            @Override public void deepLinkTabDetails(Venue venue, Tab tab) {
                tab.setTabVenue(venue);
                Intent shown = new Intent(app(), PaymentActivity.class).putExtra(PaymentActivity.TAB, new Gson().toJson(tab));
                app().startActivity(shown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                landed.set("tab at " + venue.getName());
            }
            @Override public void deepLinkFallback() { landed.set("fallback"); }
            @Override public void deepLinkFallback(Double latitude, Double longitude) { landed.set("fallback " + latitude + "," + longitude); }
        });
        until(() -> landed.get() != null, 5000);
        return landed.get();
    }

    @Test
    public void aDeepLinkAuthorisedByTheBackendLandsOnTheVenueAndOthersFallBack() throws Exception {
        signIn();
        String client = "&client_id=standin-partner-app&session_id=s1&latitude=30.26&longitude=-97.74";
        assertEquals("to Lantern", land("cybetec://venue?venue_id=102" + client));
        assertEquals("fallback 30.26,-97.74", land("cybetec://venue?venue_id=abc" + client));
        assertEquals("fallback 30.26,-97.74", land("cybetec://venue?venue_id=102" + client.replace("standin-partner-app", "other")));
        assertEquals("fallback", land("cybetec://VENUES?venue_id=102" + client));
        assertEquals("fallback", land("cybetec://venue?venue_id=102&client_id=standin-partner-app"));
    }

    @Test
    public void distancesAddressesAndPagesFollowTheirRules() {
        assertEquals("0.1 mi", StringUtils.getDistanceAsFormattedString(0.0784));
        assertEquals("99.9 mi", StringUtils.getDistanceAsFormattedString(99.94));
        assertEquals("124 mi", StringUtils.getDistanceAsFormattedString(123.6));
        Venue full = new Gson().fromJson("{id:1,address:'412 Congress Ave ',city:'Austin',state:'TX',postal_code:'78701'}", Venue.class);
        assertEquals("412 Congress Ave, Austin, TX 78701", full.getFullFormattedAddress());
        assertEquals("412+Congress+Ave%2C+Austin%2C+TX+78701", full.getFullFormattedAddressForMap());
        assertEquals("9 Main St, TX", new Gson().fromJson("{id:2,address:'9 Main St',state:'TX'}", Venue.class).getFullFormattedAddress());
        // a page adds only venues not yet listed; a page with offers replaces the listed venues it carries
        Session session = new Session();
        session.addMoreVenues(new ArrayList<>(Arrays.asList(full, new Gson().fromJson("{id:2,name:'B'}", Venue.class))));
        session.addMoreVenues(new ArrayList<>(Arrays.asList(new Gson().fromJson("{id:2,name:'B again'}", Venue.class),
                new Gson().fromJson("{id:3,name:'C'}", Venue.class))));
        session.refreshVenuesOffers(new ArrayList<>(Arrays.asList(new Gson().fromJson("{id:1,name:'A',offers:{amount:'5.00'}}", Venue.class),
                new Gson().fromJson("{id:4,name:'D',offers:{amount:'1.00'}}", Venue.class))));
        assertEquals(Arrays.asList("A", "B", "C"), names(session));
    }

    static List<String> names(Session session) {
        List<String> names = new ArrayList<>();
        for (Venue v : session.getVenues()) names.add(v.getName());
        return names;
    }
}

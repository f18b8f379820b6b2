/*
 * Checks two things that happen when the app starts, using the shared AppLauncher set-up. First, a
 * signed-in user's features are fetched, cached to feature_response.json, and reused when the
 * backend answers with an error object. Second, the version ping opens the store listing only
 * while StandIns.capi() demands a higher minimum version. Each test changes StandIns.capi()
 * answers inside try/finally so later tests see the defaults.
 */
package com.elvitro.cybetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;
import com.elvitro.tabbedoutsdk.capi.request.feature.FeatureRequest;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** At start a signed-in user's features load and are cached, and the version ping forces an update when the backend asks. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesAndVersionTest {

    /**
     * This reuses AppLauncher's class set-up, so the app is pointed at the same StandIns hosts.
     */
    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    /** The signed-in user is a Java singleton: the next test's app starts signed out. */
    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void aReturningUsersFeaturesLoadAtStartAndAreCached() throws Exception {
        // Registering also signs the user in, which sends the launch down the signed-in path.
        AppLauncher.registerUser("features@example.com");
        // The feature is off before the launch, so its being on afterwards shows the launch
        // fetched it.
        assertFalse(FeatureController.getInstance().isFeatureActive("ble-discovery"));
        assertTrue(AppLauncher.follow(AppLauncher.launch()) instanceof VenueListActivity);
        assertTrue(FeatureController.getInstance().isFeatureActive("ble-discovery"));
        StringBuilder cached = new StringBuilder();
        // The cache is read back through FeatureRequest itself, so the test exercises the app's
        // own reader.
        for (Feature f : new FeatureRequest().loadFeaturesFromCache(RuntimeEnvironment.getApplication())) {
            cached.append(f.getSlug()).append(' ');
        }
        // The trailing space makes each slug match whole, so a longer slug that merely begins with
        // "sandbox" won't match.
        assertTrue(cached.toString(), cached.toString().contains("ble-discovery ") && cached.toString().contains("sandbox "));

        // the cached copy has sandbox off; at the next start the backend answers each features request with an error object
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "feature_response.json");
        // The replace below needs this exact fragment, spacing included. The assertion stops the
        // test if the saved JSON is laid out differently.
        String sandboxOn = "\"slug\":\"sandbox\",\"active\":true";
        String saved = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains(sandboxOn));
        // Sandbox is now off only in the cache, while the backend had it on. After the next
        // launch, an off value can only have come from the cache.
        Files.write(cache.toPath(), saved.replace(sandboxOn, "\"slug\":\"sandbox\",\"active\":false").getBytes(StandardCharsets.UTF_8));
        // The error object comes with HTTP 200, so the app must detect the failure from the body
        // rather than the status.
        StandIns.capi().setAnswer("/features/", 200, "{\"error\":\"Service unavailable\"}");
        try {
            assertTrue(AppLauncher.follow(AppLauncher.launch()) instanceof VenueListActivity);
        } finally {
            // A status of 0 and a null body clear the override, even when the launch throws.
            StandIns.capi().setAnswer("/features/", 0, null);
        }
        // the app goes on with the cached features
        assertFalse(FeatureController.getInstance().isFeatureActive("sandbox"));
        assertTrue(FeatureController.getInstance().isFeatureActive("ble-discovery"));
    }

    @Test
    public void theVersionPingOpensTheStoreOnlyWhenTheBackendRequiresAnUpdate() throws Exception {
        // No user is signed in yet and no minimum version is set, so the launch must not open the
        // store.
        assertFalse(startsTheStore(AppLauncher.launch()));
        AppLauncher.registerUser("update@example.com");
        // A minimum of 99.0 is set so that the app's version falls below it.
        StandIns.capi().setMinimumVersion("99.0");
        try {
            // a forced update opens the store, and the app goes no further
            Activity splash = AppLauncher.launch();
            assertEquals("market://details?id=com.elvitro.cybetec", shadowOf(splash).getNextStartedActivity().getDataString());
            // The store intent must be the only one started, so the app doesn't go on to another
            // screen.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertTrue(splash.isFinishing());
        } finally {
            // Clearing the minimum in finally keeps the forced update from leaking into later
            // tests.
            StandIns.capi().setMinimumVersion(null);
        }
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 20 ms, about four seconds, and
     * returns true at the first market intent. Each round drains every started intent, so the
     * intents it reads are consumed.
     */
    private static boolean startsTheStore(Activity splash) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                if ("market://details?id=com.elvitro.cybetec".equals(next.getDataString())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }
}

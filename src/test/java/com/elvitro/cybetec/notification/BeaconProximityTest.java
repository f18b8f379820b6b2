package com.elvitro.cybetec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.SplashActivity;
import com.elvitro.cybetec.activity.promo.PromotionsTest;
import com.elvitro.cybetec.activity.user.AccountsTest;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.proximity.BeaconsController;
import com.google.gson.JsonElement;

import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * With ble-discovery on, signing in from the launcher and starting the app signed in start the scanning; beacons the scanner ranges are logged to
 * the backend, and near one venue (then two) the proximity notification opens that venue (then the
 * launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconProximityTest {
    private static final String UUID = "6e2a3b1c-5f0d-4c7e-9a11-0c9d6e8f2b31";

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
    public void rangedBeaconsEndInTheVenueAndTheSeveralVenuesNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: Bluetooth LE and its id
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "beacon-device");
        // its beacon service takes the scanner's requests (altbeacon's own binds to no binder here)
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // a user signs in from the launcher: beacons start once the sign-in screen has loaded the features
        AccountsTest.existingAccount("beacons@example.com", null, "secret-pass");
        Activity splash = AppLauncher.launch();
        Activity login = AccountsTest.signInScreenFrom(AccountsTest.clickAndFollow(splash, R.id.skip_or_get_started));
        AccountsTest.signIn(login, "beacons@example.com", "secret-pass");
        PromotionsTest.until(login::isFinishing);
        AccountsTest.returnTo(splash, login);
        assertEquals("SCANNING", String.valueOf(BeaconsController.getInstance().getState()));

        // the device enters the region the scanner monitors, then ranges the venue's beacon
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        BootstrapNotifier scanner = (BootstrapNotifier) manager.getMonitoringNotifiers().iterator().next();
        Region region = new Region(UUID, null, null, null);
        scanner.didEnterRegion(region);
        RangeNotifier ranging = manager.getRangingNotifiers().iterator().next();
        Beacon copperTap = new Beacon.Builder().setId1(UUID).setId2("101").setId3("1").build();
        for (int i = 0; i < 3; i++) {
            ranging.didRangeBeaconsInRegion(Arrays.asList(copperTap), region);
        }
        BeaconsController.getInstance().getBeaconsWatcher().check();
        List<JsonElement> logs = StandIns.capi().deviceLogs("/beacons/device-logs/");
        assertTrue(logs.get(logs.size() - 1).toString().contains("\"major\":101"));

        ranging.didRangeBeaconsInRegion(Arrays.asList(copperTap), region);
        Intent tap = awaitNotification(app);
        assertEquals(VenueActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FROM_NOTIFICATION", false));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Beacon lantern = new Beacon.Builder().setId1(UUID).setId2("102").setId3("1").build();
        ranging.didRangeBeaconsInRegion(Arrays.asList(copperTap, lantern), region);
        BeaconsController.getInstance().getBeaconsWatcher().check();
        ranging.didRangeBeaconsInRegion(Arrays.asList(lantern), region);
        assertEquals(SplashActivity.class.getName(), awaitNotification(app).getComponent().getClassName());

        // the user starts the app again: beacons start once the splash has loaded their features
        BeaconsController.shutdown();
        AppLauncher.launch();
        assertEquals("SCANNING", String.valueOf(BeaconsController.getInstance().getState()));
        BeaconsController.shutdown();
    }

    private static Intent awaitNotification(Application app) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 400 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Notification n = shadowOf(nm).getNotification(0);
        return shadowOf(n.contentIntent).getSavedIntent();
    }
}

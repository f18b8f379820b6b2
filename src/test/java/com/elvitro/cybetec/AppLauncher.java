package com.elvitro.cybetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvitro.cybetec.activity.user.LoginSelectActivity;
import com.elvitro.cybetec.activity.venue.VenueListActivity;
import co.midalor.sdk.RaveSettings;

import com.elvitro.standin.RaveStandIn;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way its host does: the stand-ins come up on this machine, the settings point
 * the app at them, and the manifest's MAIN/LAUNCHER activity starts with the Application the
 * manifest names. Each start prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static RaveStandIn sRave;

    @BeforeClass
    public static void standInsAndSettings() throws Exception {
        StandIns.start();
        // the native client library's MIS host: the backend stand-in on this machine
        System.setProperty("toa.mis.host", StandIns.HOST);
        if (sRave == null) {
            sRave = RaveStandIn.start(0);
        }
        // the social SDK's own settings, which the app leaves unset
        RaveSettings.set(RaveSettings.General.ServerURL, sRave.url());
        RaveSettings.set(RaveSettings.General.ApplicationID, "cybetec-standin");
    }

    /**
     * UserController outlives a test: a user left signed in would be signed in when the next test's app starts, and
     * that start connects Neutron with the device id, which Robolectric's device lacks until a test sets it.
     */
    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    /** The social server stand-in the settings point at. */
    public static RaveStandIn rave() {
        return sRave;
    }

    /** Starts the launcher activity, lets the main looper run and prints the screen. */
    public static Activity launch() {
        // the device's own id, which every device has and Robolectric's lacks
        if (Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7d3c2b1a09f8e7");
        }
        // FileProvider keeps its roots in a static cache, made from the first test's data folder: each Robolectric
        // test has a new one, which a device never does
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // what earlier screens started is not this start's (the host keeps one list for all activities)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity;
        try {
            // the manifest's providers, which a device creates with the app and Robolectric doesn't
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                        .acquireContentProviderClient(provider.authority);
                if (client == null) {
                    Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
                } else {
                    client.close();
                }
            }
            activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // the splash goes on once the version ping has answered: to the next screen, or to the tutorial
        for (int i = 0; i < 600 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                && activity.findViewById(R.id.fragment_home_non_auth) == null; i++) {
            ShadowLooper.idleMainLooper();
            LockSupport.parkNanos(25_000_000L);
        }
        printScreen(activity);
        return activity;
    }

    /** Starts the activity that the given one started, as the host would, and prints it. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper();
        printScreen(activity);
        return activity;
    }

    public static void printScreen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName());
        out.append(activity.isFinishing() ? " (finishing)" : "").append("\ntitle: ").append(activity.getTitle());
        collect(activity.getWindow().getDecorView(), out);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            out.append("\nstarts: ").append(next.getComponent().getClassName());
        }
        System.out.println(out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button || view.isClickable() ? "\nbutton: " : "\ntext: ")
                    .append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until an SDK task's listener is called, and returns its result. */
    public static TaskResult await(AtomicReference<TaskResult> result) throws InterruptedException {
        for (int i = 0; i < 600 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertNotNull("the task did not finish", result.get());
        return result.get();
    }

    public static SdkAsyncTaskListener into(final AtomicReference<TaskResult> result) {
        return new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult r) { result.set(r); }
            @Override public void onFailure(TaskResult r) { result.set(r); }
            @Override public void onCancelled(TaskResult r) { result.set(r); }
        };
    }

    /** Registers a new user through the app's UserController, which signs them in. */
    public static void registerUser(String email) throws Exception {
        // a new account each time: the controller is a Java singleton that outlives each test's app, so only a JVM's first
        // test would otherwise register the guest it read from settings (with their default tip)
        UserAccount account = new UserAccount();
        account.setUsername(email);
        AtomicReference<TaskResult> registered = new AtomicReference<>();
        UserController.getInstance().registerUser(account, "secret-pass", into(registered));
        assertEquals(0, await(registered).getReturnCode());
    }

    @Test
    public void aNewUserSeesTheTutorialWhoseButtonOpensSignIn() {
        Activity splash = launch();
        assertNotNull(((FragmentActivity) splash).getSupportFragmentManager().findFragmentById(R.id.fragment_home_non_auth));
        splash.findViewById(R.id.skip_or_get_started).performClick();
        assertEquals(LoginSelectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInUserLandsOnTheVenueListWithTheirFeatures() throws Exception {
        registerUser("launcher@example.com");
        assertTrue(UserController.getInstance().getCurrentUser().isAuthenticated());

        Activity splash = launch();
        assertTrue(splash.isFinishing());
        Activity venues = follow(splash);
        assertTrue(venues instanceof VenueListActivity);
        // the drawer lists the rows that the user's features turn on
        ListAdapter rows = ((ListView) venues.findViewById(R.id.left_drawer).findViewById(R.id.list_view)).getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            labels.add(rows.getItem(i));
        }
        assertTrue(labels.toString(), labels.contains("Refer a friend") && labels.contains("Promo history"));
    }
}

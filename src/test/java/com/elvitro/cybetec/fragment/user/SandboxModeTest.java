package com.elvitro.cybetec.fragment.user;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.into;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.pickVenue;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.runTabActions;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.settle;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.text;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.to;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;

import co.midalor.sdk.RaveSettings;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.user.AccountDetailSummaryActivity;
import com.elvitro.cybetec.activity.venue.VenueActivity;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.SandboxController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.storage.SecureIntegration;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_clientapi_sandbox;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.inf.EnvironmentType;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings' sandbox checkbox signs out and restarts the app in SANDBOX (mock card, mock tab), and back again. */
@RunWith(RobolectricTestRunner.class)
public class SandboxModeTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
        // the app ships no Rave settings; without them Rave stays uninitialised and its log-out fails
        RaveSettings.set(RaveSettings.General.ServerURL, "https://" + StandIns.HOST + "/rave/");
        RaveSettings.set(RaveSettings.General.ApplicationID, "cybetec");
    }

    @AfterClass
    public static void noRaveSettings() {
        // Unsets the two Rave settings this class set, so classes run later in the same process
        // don't start with them.
        RaveSettings.set(RaveSettings.General.ServerURL, null);
        RaveSettings.set(RaveSettings.General.ApplicationID, null);
    }

    /** The signed-in user is a Java singleton: the next test's app starts signed out. */
    @After
    public void signOut() {
        // Turns sandbox mode off first, so a test that failed while sandbox was on does not leave
        // the next one in SANDBOX.
        UserController.getInstance().setSandboxMode(false);
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void theSandboxCheckboxRestartsTheAppInSandboxAndBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the device an id before the app starts and registers the user.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "sandbox-device");
        AppLauncher.launch();
        AppLauncher.registerUser("sandbox@example.com");

        // Switching on signs the user out (switchSandbox asserts this), which is why the test
        // authenticates again below.
        switchSandbox(app, true);
        assertTrue(SandboxController.getInstance().isActive());
        assertEquals(EnvironmentType.SANDBOX, BuildUtils.getEnvironmentType());
        assertTrue(SecureIntegration.sharedSecureIntegration().getIntegration() instanceof toa_clientapi_sandbox);
        // This is the mock card's PAN; the payment screen later shows its last four digits as
        // "*1111".
        assertEquals("411111111111", Storage.sharedStorage().getPreferredPaymentSource().getPan());

        // signed in again, the user opens the mock tab at a venue with the mock card, then cancels it
        AtomicReference<TaskResult> done = new AtomicReference<>();
        UserController.getInstance().authenticateUser("sandbox@example.com", "secret-pass", into(done));
        assertEquals(0, await(done).getReturnCode());
        // 101 is the venue id to pick; in sandbox its screen shows the sandbox warning.
        VenueActivity venue = pickVenue(follow(AppLauncher.launch()), 101);
        assertEquals(View.VISIBLE, venue.findViewById(R.id.sandbox_warning).getVisibility());
        venue.findViewById(R.id.open_tab_button).performClick();
        // runTabActions and settle drive the open action to its end, so `to` can then find the
        // PaymentActivity the app started.
        runTabActions();
        settle();
        PaymentActivity tab = to(PaymentActivity.class);
        settle();
        // In sandbox the mock tab's code reads "sandbox".
        assertEquals("sandbox", text(tab, R.id.tabCode));
        assertEquals("*1111", text(tab, R.id.selectedCard));
        tab.findViewById(R.id.cancelTab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed cancel runs the same way, and the screen is finishing once it completes.
        runTabActions();
        settle();
        assertTrue(tab.isFinishing());

        switchSandbox(app, false);
        assertFalse(SandboxController.getInstance().isActive());
        assertFalse(SecureIntegration.sharedSecureIntegration().getIntegration() instanceof toa_clientapi_sandbox);
        // the backend is the native library's MIS host again, not the sandbox host
        assertEquals("https://" + StandIns.HOST + ":443/api/v4/tabs/", HttpUtils.generateCybeTecURI("/api/v4/tabs/"));
    }

    /**
     * Builds the settings screen, flips its checkbox, confirms the dialog, and waits for the
     * app-restart broadcast. The checkbox must start in the opposite state, !on. Each call also
     * requires the current user to be signed out afterwards.
     */
    private static void switchSandbox(Application app, boolean on) throws Exception {
        Activity settings = Robolectric.buildActivity(AccountDetailSummaryActivity.class).setup().get();
        CheckBox sandbox = (CheckBox) settings.findViewById(R.id.checkbox);
        assertEquals(!on, sandbox.isChecked());
        final AtomicReference<Intent> restart = new AtomicReference<>();
        // the broadcast on which RestartAppReceiver relaunches the app
        BroadcastReceiver heard = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { restart.set(intent); }
        };
        // The receiver is registered before the click, so a broadcast sent during the click or the
        // confirm is still heard.
        LocalBroadcastManager.getInstance(app).registerReceiver(heard, new IntentFilter(SdkIntentConstants.ACTION_SHOULD_RESTART_CYBETEC_EVENT));
        sandbox.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls for at most 200 rounds of idling the main looper plus 25 ms of sleep, about 5 s of
        // sleeping in all.
        for (int i = 0; i < 200 && restart.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Unregistered before the asserts, so the receiver is removed whether or not the broadcast
        // arrived.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(heard);
        assertNotNull("the app was not restarted", restart.get());
        assertFalse(UserController.getInstance().getCurrentUser().isAuthenticated());
    }
}

/*
 * Signs a user in, launches to the venue list and checks that the screen milestone was logged
 * under the Upsight tag. It then opens promo history, confirms "Cash me out" in its dialog and
 * waits for a new entry in the device-logs metrics that StandIns.capi() keeps. The entry count is
 * taken before the click, so only a newly posted entry counts.
 */
package com.elvitro.cybetec.activity.promo;

import static com.elvitro.cybetec.AppLauncher.await;
import static com.elvitro.cybetec.AppLauncher.follow;
import static com.elvitro.cybetec.AppLauncher.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import org.robolectric.shadows.ShadowLog;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Screens report milestones through TOAnalytics to the app's Upsight session; "Cash me out" posts its metric to the backend. */
@RunWith(RobolectricTestRunner.class)
public class MetricsAndAnalyticsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // This reuses AppLauncher's class set-up, so the app is pointed at the same StandIns
        // hosts.
        AppLauncher.standInsAndSettings();
    }

    /** The signed-in user is a Java singleton: the next test's app starts signed out. */
    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void milestonesReachTheListenerAndCashMeOutReachesTheMetricsLog() throws Exception {
        AppLauncher.registerUser("metrics@example.com");

        // The launch leaves the splash screen finishing; follow opens the screen it started.
        BaseActivity venues = (BaseActivity) follow(AppLauncher.launch());
        // the app's Upsight session callbacks hand TOAnalytics' milestones on to Upsight, which logs what it records
        String recorded = "";
        // Only messages logged under the "Upsight" tag are searched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Upsight")) {
            recorded += item.msg + "\n";
        }
        assertTrue(recorded, recorded.contains("Event upsight.milestone {\"scope\":\"screen_dashboard\"}"));

        venues.navigateToPromoHistory();
        Activity history = follow(venues);
        // The count is taken before the click, so a new entry can be told apart from earlier
        // tests' entries.
        int before = StandIns.capi().deviceLogs("/metrics/device-logs/").size();
        history.findViewById(R.id.cash_me_out_button).performClick();
        // Idling the looper lets the dialog fragment commit before the search below.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = null;
        // The last DialogFragment in the list is kept. If none is found, dialog stays null and the
        // click below throws.
        for (Fragment f : ((FragmentActivity) history).getSupportFragmentManager().getFragments()) {
            dialog = f instanceof DialogFragment ? (DialogFragment) f : dialog;
        }
        dialog.getDialog().findViewById(R.id.ok_button).performClick();
        List<JsonElement> logs = StandIns.capi().deviceLogs("/metrics/device-logs/");
        // The entry isn't there right after the click, so the list is polled every 25 ms, up to
        // 200 times.
        for (int i = 0; i < 200 && logs.size() == before; i++) {
            Thread.sleep(25);
            logs = StandIns.capi().deviceLogs("/metrics/device-logs/");
        }
        // Only the newest entry is checked for "cash". If no entry arrived, the index below is -1
        // when the list is empty.
        assertTrue(logs.get(logs.size() - 1).toString(), logs.get(logs.size() - 1).toString().contains("cash"));
    }
}

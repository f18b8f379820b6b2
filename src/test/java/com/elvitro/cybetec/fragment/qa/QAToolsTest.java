package com.elvitro.cybetec.fragment.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.qa.QAActivity;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.fragment.payment.NewcleusTabJobsTest;
import com.elvitro.cybetec.fragment.tab.NewcleusCompatibilityDialog;
import com.cybetec.neutron.BuildConfig;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.task.payment.VerifyCardTask;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The QA screen, started as the drawer starts it in a QA environment, against the Newcleus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QAToolsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        AppLauncher.standInsAndSettings();
    }

    @After
    public void signOut() {
        VerifyCardTask.skipHeartlandVerification = false;
        UserController.getInstance().clearCurrentUser();
    }

    @Test
    public void theQaToolsReachTheSdkAndTheStandIn() throws Exception {
        NewcleusTabJobsTest.signedInWithCard("qa-tools@example.com", "4111111111111111");
        ActivityController<QAActivity> controller = Robolectric.buildActivity(QAActivity.class).setup();
        QAActivity qa = controller.get();
        AppLauncher.printScreen(qa);

        // the card check switch reaches the SDK when the screen leaves the foreground
        ((CheckBox) qa.findViewById(R.id.ignore_card_verify)).setChecked(true);
        controller.pause();
        assertTrue(VerifyCardTask.skipHeartlandVerification);
        controller.resume();

        // the fixed test card (4444..., January 2020) fails the processor's checks: the stand-in refuses it (102) and the
        // screen, which drops errors, shows no message and keeps pay and close hidden
        ((TextView) qa.findViewById(R.id.venue_id)).setText("103");
        qa.findViewById(R.id.open_tab).performClick();
        NewcleusTabJobsTest.settle(60);
        assertEquals(View.GONE, qa.findViewById(R.id.molekule_pay_tab).getVisibility());
        assertEquals(View.GONE, qa.findViewById(R.id.molekule_close_tab).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // the Newcleus switch turns the flag off: a Newcleus venue's open tab shows the compatibility dialog instead
        ((CheckBox) qa.findViewById(R.id.newcleus_enabled)).setChecked(false);
        try {
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            assertFalse(BuildConfig.NEWCLEUS_ENABLED);
            FragmentActivity venue = (FragmentActivity) NewcleusTabJobsTest.venueScreen();
            assertEquals(View.VISIBLE, venue.findViewById(R.id.cybetec_logo_layout).getVisibility());    // Neon Fox has no offers: the logo
            venue.findViewById(R.id.open_tab_button).performClick();
            NewcleusTabJobsTest.settle(5);
            DialogFragment dialog = (DialogFragment) venue.getSupportFragmentManager().findFragmentByTag("NEWCLEUS_COMPATIBILITY_DIALOG_TAB");
            assertTrue(dialog instanceof NewcleusCompatibilityDialog && dialog.getDialog().isShowing());
            assertEquals(venue.getString(R.string.newcleus_compatibility_message),
                    ((TextView) dialog.getView().findViewById(R.id.message1_text_view)).getText().toString());
            // its OK closes it; no tab was opened
            dialog.getView().findViewById(R.id.ok_button).performClick();
            NewcleusTabJobsTest.settle(5);
            assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
            assertNull(venue.getSupportFragmentManager().findFragmentByTag("NEWCLEUS_COMPATIBILITY_DIALOG_TAB"));
            assertNull(shadowOf(venue).getNextStartedActivity());
            assertTrue(((TOApplication) venue.getApplication()).getSessionData().getOpenTabs().isEmpty());
        } finally {
            BuildConfig.NEWCLEUS_ENABLED = true;
        }
    }
}

package com.elvitro.cybetec.fragment.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvitro.cybetec.AppLauncher;
import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.qa.QAActivity;
import com.elvitro.cybetec.fragment.payment.NewcleusTabJobsTest;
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

        // the fixed test card (4444..., January 2020) fails the processor's checks: the stand-in refuses it and the
        // screen, which drops errors, keeps pay and close hidden
        ((TextView) qa.findViewById(R.id.venue_id)).setText("103");
        qa.findViewById(R.id.open_tab).performClick();
        NewcleusTabJobsTest.settle(60);
        assertEquals(View.GONE, qa.findViewById(R.id.molekule_pay_tab).getVisibility());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // the Newcleus switch writes a static final field by reflection, which this JVM refuses
        ((CheckBox) qa.findViewById(R.id.newcleus_enabled)).setChecked(false);
        assertEquals("Problem with reflection.", ShadowToast.getTextOfLatestToast());
        assertTrue(com.cybetec.neutron.BuildConfig.NEWCLEUS_ENABLED);
    }
}

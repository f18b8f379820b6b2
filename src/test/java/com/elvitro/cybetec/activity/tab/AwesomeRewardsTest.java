/*
 * Checks the rewards screen opened from an open tab's payment screen: the offer list and its
 * steps, the reward and the new total, and the promo code dialog with a malformed code, a refused
 * one and a valid one. Helpers come statically from PromotionsTest, NativeTabJobsTest and
 * AppLauncher. openTab reaches the payment screen, to builds each activity the app started, and
 * until and settle run the main looper. After each test the started activities are destroyed and
 * the user is signed out through PromotionsTest's signOut, so the next test starts without a user.
 */
package com.elvitro.cybetec.activity.tab;

import static com.elvitro.cybetec.AppLauncher.*;
import static com.elvitro.cybetec.activity.promo.PromotionsTest.*;
import static com.elvitro.cybetec.activity.tab.NativeTabJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.payment.PaymentActivity;
import com.elvitro.cybetec.activity.promo.PromotionsTest;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.capi.models.offer.Step;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rewards screen of an open tab's payment screen: each offer's progress and the amounts, a promo code entered in its dialog, and back. */
@RunWith(RobolectricTestRunner.class)
public class AwesomeRewardsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        // Runs once for the class, before any test.
        standInsAndSettings();
    }

    @After
    public void signOut() throws Exception {
        endStarted();
        new PromotionsTest().signOut();
    }

    @Test
    public void offerProgressAndAPromoCodeOnAnOpenTab() throws Exception {
        // The friend's code is taken first because openTab then registers the tab's user, who
        // applies it.
        String friendsCode = register("rewards-friend@example.com");
        // the tab opens at The Copper Tap, whose point of sale then rings up $25.00; the payment screen opens the rewards
        PaymentActivity payment = openTab("rewards-tab@example.com", 101);
        // Two items at 12.50 ring up 25.00, above the $20.00 minimum of the first offer.
        StandIns.capi().addItem(text(payment, R.id.tabCode), "Pale ale", "12.50", 2);
        payment.findViewById(R.id.yourRewardClick).performClick();
        // The click only asks for the activity; to builds it from the latest matching started
        // intent.
        Activity rewards = to(AwesomeRewardsActivity.class);
        ExpandableListView offers = (ExpandableListView) rewards.findViewById(R.id.offers_list);
        String screen = texts(offers);
        assertTrue(screen, screen.contains("Five dollars off a tab of $20 or more.") && screen.contains("Two dollars off any tab."));
        // each offer's steps as the list shows them when expanded: $25.00 rung up completes the $20.00 minimum
        StringBuilder progress = new StringBuilder();
        for (int g = 0; g < offers.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < offers.getExpandableListAdapter().getChildrenCount(g); c++) {
                // The children of each group are the offer's Step objects, read straight from the
                // adapter whether or not the group is expanded.
                Step step = (Step) offers.getExpandableListAdapter().getChild(g, c);
                progress.append(step.getTitle()).append(step.isCompleted() ? " done; " : " to do; ");
            }
        }
        assertEquals("Open a tab done; Open a tab done; Spend $20.00 done; ", progress.toString());
        // both are selected: the new total is the tab less their $7.00 (25.00 + 2.06 tax - 7.00)
        assertEquals("-$7.00", ((TextView) rewards.findViewById(R.id.rewards_amount)).getText().toString());
        assertEquals("$20.06", ((TextView) rewards.findViewById(R.id.new_total_amount)).getText().toString());

        rewards.findViewById(R.id.menu_reward).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog's decor view is the root searched for the dialog's fields.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText("AB12");
        dialog.findViewById(R.id.promo_code_button).performClick();
        // AB12 is refused with no looper turn at all, so the invalid-code view is already visible
        // right after the click.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invalid_code_view).getVisibility());
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText("NOSUCH9");            // a code the server refuses
        dialog.findViewById(R.id.promo_code_button).performClick();
        // The second code needs a reply, so the test waits for the dialog's progress indicator to
        // hide before reading the message.
        until(() -> dialog.findViewById(R.id.progress_indicator).getVisibility() != View.VISIBLE);
        assertEquals("That promo code isn't valid. Please check it and try again.",
                ((TextView) dialog.findViewById(R.id.invalid_code_view)).getText().toString());

        // Clearing what was started so far makes the peek below see only an activity started by
        // the valid code.
        shadowOf(rewards).clearNextStartedActivities();
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText(friendsCode);
        dialog.findViewById(R.id.promo_code_button).performClick();
        until(() -> shadowOf(rewards).peekNextStartedActivity() != null);
        // A valid code starts the rewards screen again, and the dialog fragment under its tag is
        // removed.
        assertEquals(AwesomeRewardsActivity.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertNull(((FragmentActivity) rewards).getSupportFragmentManager().findFragmentByTag("PROMO_CODE_DIALOG"));
        // settle destroys the activities that finished, before back is pressed.
        settle();
        rewards.onBackPressed();                                      // back on the payment screen, which shows its own progress
        settle();
        // The payment screen is refreshed once more after returning to it.
        refresh(payment);
    }
}

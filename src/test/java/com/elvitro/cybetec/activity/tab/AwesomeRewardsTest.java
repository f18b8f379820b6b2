package com.elvitro.cybetec.activity.tab;

import static com.elvitro.cybetec.AppLauncher.*;
import static com.elvitro.cybetec.activity.promo.PromotionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.activity.promo.PromotionsTest;
import com.elvitro.standin.StandIns;
import com.elvitro.tabbedoutsdk.capi.models.offer.Step;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.tab.TabEventRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabDetailsResponse;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.task.tab.QueryTabDetailsTask;
import com.elvitro.tabbedoutsdk.util.tab.TabEventType;
import com.google.gson.Gson;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rewards screen of an open tab: each offer's progress and the amounts, and a promo code entered in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class AwesomeRewardsTest {

    @BeforeClass
    public static void standIns() throws Exception {
        standInsAndSettings();
    }

    @After
    public void signOut() throws Exception {
        new PromotionsTest().signOut();
    }

    @Test
    public void offerProgressAndAPromoCodeOnAnOpenTab() throws Exception {
        String friendsCode = register("rewards-friend@example.com");
        register("rewards-tab@example.com");
        Activity venues = start();
        // the tab opens at The Copper Tap, whose point of sale then rings up $25.00
        String opened = Executors.newSingleThreadExecutor().submit(() -> new TabEventRequest(101, TabEventType.OPEN, null,
                null, null, "", null, null, null, null).getResponse().getResponseData()).get();
        Tab tab = new Gson().fromJson(opened, Tab.class);
        StandIns.capi().addItem(tab.getKey().toString(), "Pale ale", "12.50", 2);
        AtomicReference<TaskResult> queried = new AtomicReference<>();
        new QueryTabDetailsTask(tab.getKey().toString(), into(queried)).execute();
        tab = ((TabDetailsResponse) await(queried).getResult()).getTab();

        ((BaseActivity) venues).navigateToAwesomeRewards(new Gson().toJson(tab));
        Activity rewards = follow(venues);
        ShadowLooper.idleMainLooper();
        ExpandableListView offers = (ExpandableListView) rewards.findViewById(R.id.offers_list);
        String screen = texts(offers);
        assertTrue(screen, screen.contains("Five dollars off a tab of $20 or more.") && screen.contains("Two dollars off any tab."));
        // each offer's steps as the list shows them when expanded: $25.00 rung up completes the $20.00 minimum
        StringBuilder progress = new StringBuilder();
        for (int g = 0; g < offers.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < offers.getExpandableListAdapter().getChildrenCount(g); c++) {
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
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText("AB12");
        dialog.findViewById(R.id.promo_code_button).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invalid_code_view).getVisibility());

        shadowOf(rewards).clearNextStartedActivities();
        ((EditText) dialog.findViewById(R.id.promo_code_edit_text)).setText(friendsCode);
        dialog.findViewById(R.id.promo_code_button).performClick();
        until(() -> shadowOf(rewards).peekNextStartedActivity() != null);
        assertEquals(AwesomeRewardsActivity.class.getName(), shadowOf(rewards).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        assertNull(((FragmentActivity) rewards).getSupportFragmentManager().findFragmentByTag("PROMO_CODE_DIALOG"));
    }
}

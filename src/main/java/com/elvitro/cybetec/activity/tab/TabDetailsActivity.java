/*
 * Hosts the tab details layout and reacts when a tab action finishes. If the action was a
 * successful payment for the venue this screen was opened with, it moves to the paid screen and
 * finishes. The venue id and name come from the launching intent's extras, and the outcome comes
 * from the SdkConfigController map of per-venue results.
 */
package com.elvitro.cybetec.activity.tab;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.tab.TabActionType;

public class TabDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_details);
    }

    @Override
    protected void onTabActionFinished(long venueId, TabActionType tabActionType, String tabKey) {
        super.onTabActionFinished(venueId, tabActionType, tabKey);

        String mVenueName = getIntent().getStringExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_NAME");
        // The -1 default marks a launch without a venue id; in that case no result is checked.
        Long mVenueId = getIntent().getLongExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_ID", -1L);

        if (mVenueId != -1L) {
            TaskResult taskResult = SdkConfigController.getInstance().getActionTabResultFromMap(venueId);
            // Only return code 0 continues to the action switch.
            if (taskResult.getReturnCode() == 0) {
                // Only PAY is handled; other action types fall through without effect.
                switch(tabActionType) {
                    case PAY:
                        // Compares the finished action's venue with the intent's: for example,
                        // intent venue 42 and action venue 7 are ignored, while 42 and 42
                        // navigate. finish then removes this screen from the back stack.
                        if (venueId == mVenueId) {
                            navigateToTabPaid(venueId, mVenueName, tabKey);
                            finish();
                        }
                        break;
                }
            }
        }
    }
}

/*
 * Shows the rewards screen under a titled cyan action bar. It lets other code block the back key
 * through setBackButtonEnabled; back starts out allowed because onCreate sets the flag to true. On
 * each resume an Upsight billboard named for this screen is created, and on each pause it is
 * destroyed.
 */
package com.elvitro.cybetec.activity.tab;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

public class AwesomeRewardsActivity extends InjectedBaseActivity {

    /**
     * When false, onBackPressed swallows the key. Only onCreate and callers of
     * setBackButtonEnabled change it.
     */
    private boolean mBackButtonEnabled;
    private UpsightBillboard mBillboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_awesome_rewards);

        initializeActionBar();

        mBackButtonEnabled = true;
    }

    private void initializeActionBar() {
        DisplayUtils.setActionBarTitle(this, getString(R.string.awesome_rewards_title));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tosdk_cyan)));
    }

    public void setBackButtonEnabled(boolean enabled) {
        mBackButtonEnabled = enabled;
    }

    @Override
    public void onBackPressed() {
        // Skipping super is what blocks the back key, so the activity stays open.
        if (mBackButtonEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        UpsightBillboard.Handler handler = UpsightBillboardHandlers.forDefault(this);
        // Replaced on every resume; the matching destroy is in onPause.
        mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "screen_rewards", handler);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBillboard != null) {
            mBillboard.destroy();
        }
    }
}

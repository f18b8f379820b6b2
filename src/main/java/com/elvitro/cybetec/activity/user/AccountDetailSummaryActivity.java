/*
 * Shows the account-detail summary fragment under a "complete your profile" title. When the user
 * presses back, the default back handling runs first and then the hosted summary fragment is told
 * to revert.
 */
package com.elvitro.cybetec.activity.user;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.AccountDetailSummaryFragment;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class AccountDetailSummaryActivity extends BaseActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail_summary);

        DisplayUtils.setActionBarTitle(this, getString(R.string.complete_your_profile));

        ActionBar bar = getSupportActionBar();
        // Colours the action bar with the account-detail background resource, which overrides the
        // background the theme provides.
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tosdk_action_bar_background_account_detail)));
    }

    @Override public void onBackPressed() {
        super.onBackPressed();

        AccountDetailSummaryFragment fragment =
                (AccountDetailSummaryFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_account_details_summary);
        // The fragment is looked up by id when back is pressed rather than kept in a field, and
        // revert runs only after the default back handling.
        fragment.revert();
    }
}

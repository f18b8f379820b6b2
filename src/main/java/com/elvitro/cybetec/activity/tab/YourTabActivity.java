/*
 * Shows the user's current tab layout. The action bar title comes from a string resource, and its
 * background is set to the tosdk_cyan color, the same styling AwesomeRewardsActivity applies.
 */
package com.elvitro.cybetec.activity.tab;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class YourTabActivity extends InjectedBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_your_tab);

        initializeActionBar();
    }

    private void initializeActionBar() {
        DisplayUtils.setActionBarTitle(this, getString(R.string.your_tab_title));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tosdk_cyan)));
    }

}

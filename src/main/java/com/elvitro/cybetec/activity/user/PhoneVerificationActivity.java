/*
 * Shows the passcode-sent fragment for phone verification under a titled action bar and hides the
 * up arrow, while back keeps its default behaviour.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.PasscodeSentFragment;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class PhoneVerificationActivity extends BaseActivity {

    PasscodeSentFragment mPasscodeSentFragment;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_sent);

        DisplayUtils.setActionBarTitle(this, getString(R.string.passcode_sent));
        // Removes the action bar's home arrow, so this screen offers no up navigation, only the
        // system back action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        mPasscodeSentFragment =
                (PasscodeSentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_passcode_sent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

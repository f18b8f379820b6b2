/*
 * Shows the profile-info fragment under a titled action bar. Leaving with back logs the user out
 * of both MidaLor and Facebook after the default back handling.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.ProfileInfoFragment;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.facebook.login.LoginManager;

public class ProfileInfoActivity extends BaseActivity {

  ProfileInfoFragment mProfileInfoFragment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_info);

    DisplayUtils.setActionBarTitle(this, getString(R.string.profile_info_title));

    mProfileInfoFragment =
        (ProfileInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_profile_info);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    // The logouts run after super.onBackPressed, so both social sessions are ended as the screen
    // closes.
    MidaLor.logOut();
    LoginManager.getInstance().logOut();

  }
}

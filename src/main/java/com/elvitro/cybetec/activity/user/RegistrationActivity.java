/*
 * Hosts the sign-up fragment under a titled action bar and ties MidaLor to the start and stop
 * lifecycle. Back runs the default handling, then wipes stored preferences and the current user,
 * and closes whichever inner fragment the sign-up fragment is showing.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;

import co.midalor.sdk.MidaLor;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.SignUpFragment;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

/**
 * Screen that hosts the sign-up flow.
 */
public class RegistrationActivity extends BaseActivity {

  SignUpFragment mRegistrationFragment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_registration);

    DisplayUtils.setActionBarTitle(this, getString(R.string.sign_up_title));

    mRegistrationFragment = (SignUpFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_registration);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();

    // Clearing happens on every back press, so a partly finished sign-up leaves no stored user
    // behind.
    PreferenceManager.getInstance().clear();
    UserController.getInstance().clearCurrentUser();

    mRegistrationFragment.hideActiveFragment();
  }

    @Override public void onStart() {
        super.onStart();
        MidaLor.onStart(this);
    }

    @Override public void onStop() {
        super.onStop();
        MidaLor.onStop(this);
    }
}

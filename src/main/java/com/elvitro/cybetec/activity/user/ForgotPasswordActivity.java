/*
 * Shows the forgot-password fragment under a titled action bar. Leaving with back discards stored
 * preferences and the current user, so the flow is left with no signed-in state.
 */
package com.elvitro.cybetec.activity.user;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.fragment.user.ForgotPasswordFragment;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class ForgotPasswordActivity extends BaseActivity {

    ForgotPasswordFragment mForgotPasswordFragment;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        DisplayUtils.setActionBarTitle(this, getString(R.string.forgot_password_title));

        mForgotPasswordFragment = (ForgotPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_forgot_password);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();

        // Back runs the default handling first. It then clears every stored preference and the
        // current user held by the shared singletons, so any partial sign-in state is dropped.
        PreferenceManager.getInstance().clear();
        UserController.getInstance().clearCurrentUser();
    }
}

package com.elvitro.cybetec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.tabbedoutsdk.controller.UserController;

/**
 * The launcher. A signed-in user goes straight to the venue list; on the first run a new user sees
 * the tutorial, whose last button opens sign-in; otherwise sign-in opens at once. After sign-in the
 * user goes on to the venue list.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserController.getInstance().getCurrentUser().isAuthenticated()) {
            navigateToVenueList();
            finish();
        } else if (InternalState.isFirstRun(this)) {
            // The layout holds HomeNonAuthFragment, which finishes this screen after sign-in.
            setContentView(R.layout.activity_splash);
            InternalState.setIsFirstRun(this, false);
        } else if (savedInstanceState == null) {
            navigateToLoginSelectForResult(IntentConstants.REQUEST_START_LOGIN_USER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentConstants.REQUEST_START_LOGIN_USER) {
            if (UserController.getInstance().getCurrentUser().isAuthenticated()) {
                navigateToVenueList(data != null && data.getBooleanExtra(IntentConstants.EXTRA_ACCOUNT_IS_CREATED, false));
            }
            finish();
        }
    }
}

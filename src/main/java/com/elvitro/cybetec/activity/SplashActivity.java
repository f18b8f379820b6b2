package com.elvitro.cybetec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.tabbedoutsdk.capi.response.ping.PingValidateResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.task.PingValidationTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.BuildUtils;

import java.lang.ref.WeakReference;

/**
 * The launcher. A signed-in user goes straight to the venue list; on the first run a new user sees
 * the tutorial, whose last button opens sign-in; otherwise sign-in opens at once. After sign-in the
 * user goes on to the venue list.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version ping: when the backend requires a newer version, the store page opens.
        new PingValidationTask(this, new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult result) { }
            @Override public void onFailure(TaskResult result) {
                if (BuildUtils.shouldForceUpdate(result.getReturnCode(), (PingValidateResponse) result.getResult())) {
                    ActionUtils.openCybeTecInGooglePlayStore(new WeakReference<>(SplashActivity.this));
                    finish();
                }
            }
            @Override public void onCancelled(TaskResult result) { }
        }).execute();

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

package com.elvitro.cybetec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.notification.NotificationController;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.tabbedoutsdk.capi.response.ping.PingValidateResponse;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.proximity.BeaconsController;
import com.elvitro.tabbedoutsdk.task.PingValidationTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.ActionUtils;
import com.elvitro.tabbedoutsdk.util.BuildUtils;

import java.lang.ref.WeakReference;

/**
 * The launcher. Once the version ping has answered, a signed-in user's features load and the user
 * goes to the venue list, with beacons started from those features; on the first run a new user sees
 * the tutorial, whose last button opens sign-in; otherwise sign-in opens at once. After sign-in the
 * user goes on to the venue list.
 */
public class SplashActivity extends BaseActivity {

    private static final String STATE_SHOWS_TUTORIAL = "showsTutorial";

    private boolean showsTutorial;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showsTutorial = savedInstanceState != null && savedInstanceState.getBoolean(STATE_SHOWS_TUTORIAL, false);
        // The version ping answers first: when the backend requires a newer version, the store page
        // opens and the app goes no further.
        new PingValidationTask(this, new SdkAsyncTaskListener() {
            @Override public void onSuccess(TaskResult result) { start(savedInstanceState); }
            @Override public void onFailure(TaskResult result) {
                if (BuildUtils.shouldForceUpdate(result.getReturnCode(), (PingValidateResponse) result.getResult())) {
                    ActionUtils.openCybeTecInGooglePlayStore(new WeakReference<>(SplashActivity.this));
                    finish();
                } else {
                    start(savedInstanceState);
                }
            }
            @Override public void onCancelled(TaskResult result) { }
        }).execute();
    }

    private void start(Bundle savedInstanceState) {
        if (UserController.getInstance().getCurrentUser().isAuthenticated()) {
            // A returning user's features are loaded before the venue list opens.
            FeatureController.getInstance().loadFeatures(this, new SdkAsyncTaskListener() {
                @Override public void onSuccess(TaskResult result) { navigateWithBeacons(false); }
                @Override public void onFailure(TaskResult result) { navigateWithBeacons(false); }
                @Override public void onCancelled(TaskResult result) { }
            });
        } else if (InternalState.isFirstRun(this) || showsTutorial) {
            // The layout holds HomeNonAuthFragment, which finishes this screen after sign-in.
            setContentView(R.layout.activity_splash);
            showsTutorial = true;
            InternalState.setIsFirstRun(this, false);
        } else if (savedInstanceState == null) {
            navigateToLoginSelectForResult(IntentConstants.REQUEST_START_LOGIN_USER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOWS_TUTORIAL, showsTutorial);
    }

    /** Starts beacons from the features that are in, then opens the venue list. */
    private void navigateWithBeacons(boolean isAfterAccountCreation) {
        BeaconsController.configureFromServerAndStart(NotificationController.getInstance());
        navigateToVenueList(isAfterAccountCreation);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentConstants.REQUEST_START_LOGIN_USER) {
            if (UserController.getInstance().getCurrentUser().isAuthenticated()) {
                // The sign-in screens loaded the features before they finished.
                navigateWithBeacons(data != null && data.getBooleanExtra(IntentConstants.EXTRA_ACCOUNT_IS_CREATED, false));
            } else {
                finish();
            }
        }
    }
}

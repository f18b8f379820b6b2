package com.elvitro.tabbedoutsdk.task.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.inf.SdkIntentConstants;
import com.elvitro.tabbedoutsdk.proximity.BeaconsController;
import com.elvitro.tabbedoutsdk.storage.PreferenceManager;
import com.elvitro.tabbedoutsdk.storage.SecureIntegration;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

/**
 * Represents an asynchronous task that signs the current user out,
 * clears the stored user data and asks the SDK to restart.
 */
public class SignOutTask extends SdkAsyncTask {

    public SignOutTask(SdkAsyncTaskListener toSdkAsyncTaskListener){
        super(toSdkAsyncTaskListener);
    }

    /**
     * The order matters here. User data is cleared before the secure integration file is removed
     * and recreated, and the restart broadcast goes out last so the restart sees the cleared
     * state.
     */
    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        // shuts down beacon handling
        BeaconsController.shutdown();
        // clears the saved preferences
        PreferenceManager.getInstance().clear();
        // clears the current user
        UserController.getInstance().clearCurrentUser();
        //remove all user data
        Storage.sharedStorage().resetDatabase();
        //clear saved secure integration file
        SecureIntegration.forceCloseInstanceAndRemoveCPSFile();
        //reinstantiate SecureIntegration before sending the Intent to restart SDK.
        SecureIntegration si = SecureIntegration.sharedSecureIntegration();
        // The timeout value is not used; the call only makes the new instance read its integration
        // before the restart broadcast is sent.
        si.getIntegration().getApiTimeout();
        //broadcast should restart sdk event
        Intent restartIntent = new Intent(SdkIntentConstants.ACTION_SHOULD_RESTART_CYBETEC_EVENT);
        // The broadcast stays local to the app and uses the app context held by
        // SdkConfigController.
        LocalBroadcastManager.getInstance(SdkConfigController.getInstance().getAppContext()).sendBroadcast(restartIntent);

        // Sign-out always reports 0, because none of the steps above report failure through the
        // task result.
        taskResult.setReturnCode(0);

        return taskResult;
    }
}

/*
 * Polls SdkConfigController once a second in the background, for up to 15 seconds, until it has a
 * last location. It returns code 0 if a location is present at the end and 1 if it is still null.
 * No result value is set.
 */
package com.elvitro.cybetec.task;

import android.os.SystemClock;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

import java.io.IOException;

// Task to wait until SdkConfigController has a non-null lastKnownLocation.
public class GetLocationTask extends SdkAsyncTask {

    private static final int DEFAULT_WAIT_IN_SECONDS = 15;

    private int mWaitTimeInSeconds;

    public GetLocationTask(SdkAsyncTaskListener callback) {
        super(callback);
        mWaitTimeInSeconds = DEFAULT_WAIT_IN_SECONDS;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {
        taskResult.setReturnCode(0);

        int count = mWaitTimeInSeconds;
        // The location is checked before each sleep, so the loop ends early once a location
        // arrives. With a count of 15 there are at most 15 one-second sleeps.
        while ((count-- > 0) &&
                (SdkConfigController.getInstance().getLastLocation() == null)) {
            SystemClock.sleep(1000);
        }

        // The location is checked again because the loop stops either on timeout or on finding a
        // location, and only the second case counts as success.
        if (SdkConfigController.getInstance().getLastLocation() == null) {
            taskResult.setReturnCode(1);
        }

        return taskResult;
    }
}

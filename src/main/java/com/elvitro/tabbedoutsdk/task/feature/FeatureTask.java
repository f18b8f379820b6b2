/*
 * Fetches the feature set on a background thread with the stored context, then either publishes it
 * or reports failure. On success the response becomes the task result, and its results are pushed
 * into the FeatureController singleton, shared state that other code can read. On error an
 * analytics event named "features.failed" is fired before the error is copied into the task
 * result.
 */
package com.elvitro.tabbedoutsdk.task.feature;

import android.content.Context;

import com.elvitro.tabbedoutsdk.capi.request.feature.FeatureRequest;
import com.elvitro.tabbedoutsdk.capi.response.feature.FeatureResponse;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;

import java.io.IOException;

/**
 * Implementation of the SdkAsyncTask class to get feature task
 */
public class FeatureTask extends SdkAsyncTask {

    /**
     * android's application context
     */
    private Context mContext;

    /**
     * instance of the SdkAsyncTaskListener
     */
    private SdkAsyncTaskListener mListener;

    /**
     * Constructor for the feature task.
     *
     * @param context - android context
     * @param listener - listener for the asynctask
     */
    public FeatureTask(Context context, SdkAsyncTaskListener listener) {
        super(listener);
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected TaskResult processInBackground(Object... objects) throws IOException {
        // Return code starts at 0 here, and the success branch does not change it.
        taskResult.setReturnCode(0);
        FeatureRequest featureRequest = new FeatureRequest();
        // Unlike the other tasks' requests, this getResponse call needs the context passed to the
        // constructor.
        FeatureResponse featureResponse = featureRequest.getResponse(mContext);
        if (featureResponse.hasError()) {
            TOAnalytics.fireEvent("features.failed");
            updateTaskResultFromResponseError(featureResponse);
        } else {
            taskResult.setResult(featureResponse);
            // The singleton is updated from the background thread, and only after the task result
            // has been set.
            FeatureController.getInstance().setFeatures(featureResponse.getResults());
        }
        return taskResult;
    }
}

package com.elvitro.tabbedoutsdk.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;
import com.elvitro.tabbedoutsdk.capi.request.feature.FeatureRequest;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.feature.FeatureTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eagerly created singleton that holds features keyed by slug.
 */
public class FeatureController {

    private static FeatureController ourInstance = new FeatureController();
    private Map<String, Feature> featureMap;

    public static FeatureController getInstance() {
        return ourInstance;
    }

    private FeatureController()
    {
        this.featureMap = new HashMap<String, Feature>();
    }



    /**
     * Use this method to load features from CAPI
     * @param context Current context
     * @param taskListener Listener to receive callbacks from task
     */
    public void loadFeatures(Context context, SdkAsyncTaskListener taskListener) {
        FeatureTask featureTask = new FeatureTask(context, taskListener);
        executeAsyncTask(featureTask);
    }

    /**
     * From API 11 on, execute() runs tasks one at a time, so THREAD_POOL_EXECUTOR is used to let
     * them run in parallel; older versions fall back to plain execute.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTask(AsyncTask<T,?,?> asyncTask,
                                      T... params) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            AsyncTaskInstrumentation.executeOnExecutor(asyncTask, AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            AsyncTaskInstrumentation.execute(asyncTask, params);
        }
    }

    /**
     * Eats a list of features and puts them into our managed feature map as
     * per the slug of the feature
     * @param features List of features
     */

    public void setFeatures(List<Feature> features)
    {
        // Null or empty slugs are skipped; a repeated slug overwrites the earlier feature, and
        // features missing from the list stay in the map.
        for(Feature feature : features)
        {
            String slug = feature.getSlug();
            if(slug != null && slug.length() > 0)
            {
                this.featureMap.put(slug, feature);
            }
        }
    }

    /**
     * Gets a Feature by slug.
     * @param slug Slug of feature to fetch
     * @return The feature or null if no feature with the specified slug exists
     */
    public Feature getFeature(String slug)
    {
        return this.featureMap.get(slug);
    }

    /**
     * Returns true if a specified feature is active
     * @param slug Feature slug to check on
     * @return true if feature is active, false if not
     */

    public boolean isFeatureActive(String slug)
    {
        Feature feature = this.getFeature(slug);
        // Unknown slugs report inactive instead of throwing.
        return feature != null && feature.isActive();
    }

    /**
     * Helper method to fetch features from cache
     * @param context Current context
     */
    public void loadFeaturesFromCache(Context context) {
        FeatureRequest featureRequest = new FeatureRequest();
        List<Feature> features = featureRequest.loadFeaturesFromCache(context);
        // Merges into the singleton's map; cached features never remove existing entries.
        getInstance().setFeatures(features);
    }
}

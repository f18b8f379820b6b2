/*
 * Adapts the SDK task callback interface to a rewards fragment. Success, failure and cancellation
 * each call the matching finish method on the fragment given at construction, passing the
 * TaskResult on unchanged.
 */
package com.elvitro.cybetec.task;

import com.elvitro.cybetec.fragment.tab.AwesomeRewardsFragment;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;

/**
 * Forwards the results of a rewards refresh task to the AwesomeRewardsFragment.
 */
public class RewardsRefreshAsyncTaskListener implements SdkAsyncTaskListener {

    /**
     * A strong reference, so the fragment stays reachable for as long as a task holds this
     * listener.
     */
    private final AwesomeRewardsFragment mAwesomeRewardsFragment;

    public RewardsRefreshAsyncTaskListener (final AwesomeRewardsFragment awesomeRewardsFragment) {
        mAwesomeRewardsFragment = awesomeRewardsFragment;
    }

    @Override
    public void onSuccess(final TaskResult taskResult) {
        mAwesomeRewardsFragment.finishSuccessfulRewardsRefresh(taskResult);
    }

    @Override
    public void onFailure(final TaskResult taskResult) {
        mAwesomeRewardsFragment.finishFailedRewardsRefresh(taskResult);
    }

    @Override
    public void onCancelled(final TaskResult taskResult) {
        mAwesomeRewardsFragment.finishCancelledRewardsRefresh(taskResult);
    }
}

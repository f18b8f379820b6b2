package com.elvitro.tabbedoutsdk.task;

/**
 * Adapter for SdkAsyncTask's callback interface.
 */
public abstract class SdkAsyncTaskAdapter implements SdkAsyncTaskListener {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(final TaskResult result) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(final TaskResult result) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelled(final TaskResult result) {
    }
}

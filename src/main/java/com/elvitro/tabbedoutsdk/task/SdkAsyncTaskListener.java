package com.elvitro.tabbedoutsdk.task;

/**
 * Listener for tasks wanting to receive callbacks in the main thread. Any {@link SdkAsyncTask} that
 * requires a method to be called after its execution must implement this interface.
 */
public interface SdkAsyncTaskListener {

    /**
     * Executed in the main thread. Called after an SdkAsyncTask successful execution.
     *
     * @param result the result of an SdkAsyncTask
     */
    public void onSuccess(TaskResult result);

    /**
     * Executed in the main thread. Called after an SdkAsyncTask failed execution.
     *
     * @param result the result of an SdkAsyncTask
     */
    public void onFailure(TaskResult result);

    /**
     * Executed in the main thread. Called after an SdkAsyncTask canceled execution.
     *
     * @param result the result of an SdkAsyncTask
     */
    public void onCancelled(TaskResult result);
}

package com.elvitro.tabbedoutsdk.task;

import android.os.AsyncTask;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

/**
 * Base of the SDK's tasks. Subclasses do their work in processInBackground and fill taskResult;
 * the listener hears on the main thread: onSuccess for return code 0, onFailure otherwise, and
 * onCancelled when the task was cancelled.
 */
public abstract class SdkAsyncTask extends AsyncTask<Object, Void, TaskResult> {

    /** Return code of a task whose request failed with an IOException (no connection). */
    private static final int RETURN_CODE_NO_CONNECTION = 1201;

    protected TaskResult taskResult = new TaskResult<>();

    private final SdkAsyncTaskListener mListener;

    public SdkAsyncTask(SdkAsyncTaskListener listener) {
        mListener = listener;
    }

    /**
     * Executed on a background thread.
     *
     * @param params the parameters given to execute
     * @return the task result handed to the listener
     * @throws IOException when a request fails; the task then ends with return code 1201
     */
    protected abstract TaskResult processInBackground(Object... params) throws IOException;

    @Override
    protected TaskResult doInBackground(Object... params) {
        try {
            return processInBackground(params);
        } catch (IOException e) {
            SdkLog.e(getClass().getSimpleName() + " : " + Log.getStackTraceString(e));
            taskResult.setReturnCode(RETURN_CODE_NO_CONNECTION);
            taskResult.setReturnMessage(e.getMessage());
            return taskResult;
        }
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        if (mListener != null) {
            if (result.getReturnCode() == 0) {
                mListener.onSuccess(result);
            } else {
                mListener.onFailure(result);
            }
        }
    }

    @Override
    protected void onCancelled(TaskResult result) {
        if (mListener != null) {
            mListener.onCancelled(result != null ? result : taskResult);
        }
    }

    /**
     * Copies the error code and message of a response into taskResult.
     */
    protected void updateTaskResultFromResponseError(CapiResponse response) {
        taskResult.setReturnCode(response.getErrorCode());
        taskResult.setReturnMessage(response.getErrorMessage());
    }

    /**
     * Copies the profile into the current user, saves the downloaded photo and stores the user.
     */
    protected void mapCurrentProfileResponseToCurrentUser(CurrentUserProfileResponse response) {
        UserController userController = UserController.getInstance();
        UserAccount user = userController.getCurrentUser();
        user.setUserID(response.getAccountID());
        user.setUsername(response.getUsername());
        user.setFirstName(response.getFirstName());
        user.setLastName(response.getLastName());
        user.setPostalCode(response.getPostalCode());
        user.setPhotoUrl(response.getPhotoUrl());
        user.setBirthday(response.getBirthday());
        user.setPreferredTip(response.getPreferredTip());
        user.setJoined(response.getJoined());
        user.setPhoneNumber(response.getPhoneNumber());
        user.setPhoneNumberVerified(response.getPhoneNumberVerified());
        if (response.getPhoto() != null) {
            userController.setProfilePhoto(response.getPhoto());
        }
        userController.setCurrentUser(user);
    }
}

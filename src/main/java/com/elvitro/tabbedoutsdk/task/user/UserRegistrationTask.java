/*
 * Creates an account and then signs it in, with either a password or an SSO token. The account ID
 * from the registration reply and the access token from the token reply are written onto the
 * caller's UserAccount. That object becomes the current user only after both requests succeed, and
 * taskResult carries no payload on success.
 */
package com.elvitro.tabbedoutsdk.task.user;

import com.elvitro.tabbedoutsdk.capi.request.user.UserRegistrationRequest;
import com.elvitro.tabbedoutsdk.capi.request.user.UserTokenRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserRegistrationResponse;
import com.elvitro.tabbedoutsdk.capi.response.user.UserTokenResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.IOException;

public class UserRegistrationTask extends SdkAsyncTask {



    public UserRegistrationTask(SdkAsyncTaskListener asyncTaskListener) {

        super(asyncTaskListener);
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        final UserAccount user = (UserAccount) params[0];
        // Both requests are built from the same credential up front, but the token request is sent
        // only after registration succeeds.
        final Object authentication = params[1];
        final UserRegistrationRequest regRequest;
        final UserTokenRequest tokenRequest;
        if (authentication instanceof String){
            regRequest = new UserRegistrationRequest(user, (String) authentication);
            tokenRequest = new UserTokenRequest(user.getUsername(), (String) authentication);
        } else {
            if (authentication instanceof SsoToken){
                regRequest = new UserRegistrationRequest(user, (SsoToken) authentication);
                tokenRequest = new UserTokenRequest(user.getUsername(), (SsoToken) authentication);
            } else {
                // unsupported authentication type
                taskResult.setReturnCode(1502);
                return taskResult;
            }
        }

        UserRegistrationResponse regResponse = regRequest.getResponse();

        if (regResponse.hasError()) {
            SdkLog.e("UserRegistrationTask : has error");
            updateTaskResultFromResponseError(regResponse);
            return taskResult;
        }

        // The ID is stored before the token request. If that request fails, the caller's object
        // still holds the new account ID but is not installed as current.
        user.setUserID(regResponse.getAccountId());

        UserTokenResponse tokenResponse = tokenRequest.getResponse();
        if (tokenResponse.hasError()) {

            SdkLog.e("UserRegistrationTask : UserTokenRequest : token error");
            updateTaskResultFromResponseError(tokenResponse);
            return taskResult;
        }

        user.setAccessToken(tokenResponse.getAccessToken());

        // Installed last, so any earlier failure leaves the previous current user unchanged.
        UserController.getInstance().setCurrentUser(user);


        return taskResult;
    }
}

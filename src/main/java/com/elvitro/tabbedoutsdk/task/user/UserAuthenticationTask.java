/*
 * Signs a user in on a background thread. It exchanges the username plus a password or SSO token
 * for an access token, loads the profile with that token, and only then replaces the current user
 * in UserController. After a successful login it opens the Neutron socket when the build enables
 * it, starts beacon configuration and refreshes the MidaLor user. A failure at any earlier step
 * returns early with taskResult holding a code or the server's error, and the previous current
 * user stays in place.
 */
package com.elvitro.tabbedoutsdk.task.user;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.MidaLor;

import com.elvitro.tabbedoutsdk.capi.request.user.CurrentUserProfileRequest;
import com.elvitro.tabbedoutsdk.capi.request.user.UserTokenRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.capi.response.user.UserTokenResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.proximity.BeaconsController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Request;
import com.cybetec.neutron.BuildConfig;
import com.cybetec.neutron.Neutron;

import java.io.IOException;

import rx.Subscriber;

/**
 * Logs in with a password or an SSO token, loads the profile and installs a new current user. Then
 * it runs optional Neutron enrollment, starts beacons and refreshes the MidaLor user.
 */
public class UserAuthenticationTask extends SdkAsyncTask {

    /**
     * Used only to read the device ID for the Neutron request header.
     */
    private final Context context;
    /**
     * Socket client that is connected and enrolled after login, but only when NEWCLEUS_ENABLED is
     * true.
     */
    private final Neutron neutron;

    public UserAuthenticationTask(Context context, SdkAsyncTaskListener asyncTaskListener, Neutron neutron) {

        super(asyncTaskListener);
        this.context = context;
        this.neutron = neutron;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        final String username = (String) params[0];
        // Its runtime type picks the login mode: a String means password and an SsoToken means
        // SSO; anything else, including null, ends the task.
        final Object authentication = params[1];

        final UserTokenRequest tokenRequest;
        if (authentication instanceof String) {
            tokenRequest = new UserTokenRequest(username, (String) authentication);
        } else {
            if (authentication instanceof SsoToken) {
                tokenRequest = new UserTokenRequest(username, (SsoToken) authentication);
            } else {
                // unsupported authentication type
                taskResult.setReturnCode(1502);
                return taskResult;
            }
        }
        UserTokenResponse tokenResponse = tokenRequest.getResponse();

        if (tokenResponse.hasError()) {
            SdkLog.e("UserAuthenticationTask : UserTokenRequest : token error");
            updateTaskResultFromResponseError(tokenResponse);
            return taskResult;
        }

        // The profile is fetched with the freshly issued token, not with any token held by the
        // current user, so this works before the new user is installed.
        CurrentUserProfileRequest profileRequest = new CurrentUserProfileRequest(tokenResponse.getAccessToken());
        CurrentUserProfileResponse profileResponse = profileRequest.getResponse();
        if (profileResponse.hasError()) {

            SdkLog.e("UserAuthenticationTask : currentUserProfileRequest : error");
            updateTaskResultFromResponseError(profileResponse);
            return taskResult;
        } else if ((profileResponse == null) || (profileResponse.getAccountID() <= 0) || (TextUtils
                .isEmpty(profileResponse.getUsername()))) {

            // response lacks a usable profile
            taskResult.setReturnCode(1203);
            return taskResult;
        }

        // update user controller with logged in user
        UserAccount user = new UserAccount();
        UserController.getInstance().setCurrentUser(user);
        user.setAccessToken(tokenResponse.getAccessToken());
        mapCurrentProfileResponseToCurrentUser(profileResponse);

        taskResult.setResult(profileResponse);

        // Reached only after a successful login. The Authorization header reads the token set
        // above, so this block must stay after setAccessToken.
        if (BuildConfig.NEWCLEUS_ENABLED) {
            Request.Builder requestBuilder = new Request.Builder()
                    .url("wss://" + System.getProperty("cybetec.standin.host", "api.example") + "/user")
                    .header("Authorization", "Bearer  " + user.getAccessToken())
                    .header("UDID", DeviceUtils.getDeviceId(context));
            Request request = null;
            if (requestBuilder instanceof Request.Builder) {
                request = OkHttp2Instrumentation.build(requestBuilder);
            } else {
                request = requestBuilder.build();
            }
            // The task does not read the enrollment outcome: a failed enrollment is only logged,
            // and the login still counts as a success.
            neutron.connect(request);
            neutron.enroll().subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() { }
                @Override
                public void onError(Throwable e) {
                    SdkLog.e("UserAuthenticationTask : Neutron enrollment failed.");
                }
                @Override
                public void onNext(Boolean responseAccepted) { unsubscribe(); }
            });
        }

        // Runs whether or not Neutron is enabled, once the new user is installed.
        BeaconsController.configureFromServerAndStart();

        // Called last, after the new current user is in place.
        MidaLor.usersManager.updateCurrent(null);

        return taskResult;
    }
}

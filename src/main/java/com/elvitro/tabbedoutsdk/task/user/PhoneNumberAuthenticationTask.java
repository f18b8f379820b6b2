package com.elvitro.tabbedoutsdk.task.user;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.MidaLor;

import com.elvitro.tabbedoutsdk.capi.request.user.CurrentUserProfileRequest;
import com.elvitro.tabbedoutsdk.capi.request.user.PhoneNumberAuthRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.capi.response.user.PhoneNumberAuthResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.proximity.BeaconsController;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTask;
import com.elvitro.tabbedoutsdk.task.SdkAsyncTaskListener;
import com.elvitro.tabbedoutsdk.task.TaskResult;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.squareup.okhttp.Request;
import com.cybetec.neutron.BuildConfig;
import com.cybetec.neutron.Neutron;

import java.io.IOException;

import rx.Subscriber;

/**
 * Represents an asynchronous User Authentication task that will attempt
 * to authenticate the user with the phone number and password or SSO token given as task parameters.
 */
public class PhoneNumberAuthenticationTask extends SdkAsyncTask {
    private final Neutron neutron;
    private final Context context;

    /**
     * The context is kept to read the device id when the realtime connection is opened.
     */
    public PhoneNumberAuthenticationTask(Context context, SdkAsyncTaskListener toSdkAsyncTaskListener, Neutron neutron) {
        super(toSdkAsyncTaskListener);
        this.context = context;
        this.neutron = neutron;
    }

    @Override
    protected TaskResult processInBackground(Object... params) throws IOException {

        // params[0] is the E.164 number. params[1] is either a password String or an SsoToken.
        String e164number = (String) params[0];
        Object idForAuth = params[1];
        PhoneNumberAuthRequest phoneNumberAuthRequest;
        //the authentication may be passed in as a String or as an SsoToken
        if (idForAuth instanceof String) {
            phoneNumberAuthRequest = new PhoneNumberAuthRequest(e164number, (String) idForAuth);
        } else if (idForAuth instanceof SsoToken) {
            phoneNumberAuthRequest = new PhoneNumberAuthRequest(e164number, (SsoToken) idForAuth);
        } else {
            // Any other type in params[1], including null, ends the task with code 1502 before any
            // request is sent.
            taskResult.setReturnCode(1502);
            return taskResult;
        }
        PhoneNumberAuthResponse phoneNumberAuthResponse = phoneNumberAuthRequest.getResponse();

        if (phoneNumberAuthResponse.hasError()) {
            SdkLog.e("PhoneNumberAuthenticationTask : UserTokenRequest : token error");

            updateTaskResultFromResponseError(phoneNumberAuthResponse);
        } else {
            //we have access token, get the user profile
            //by getting the current user profile!
            CurrentUserProfileRequest currentUserProfileRequest =
                    new CurrentUserProfileRequest(phoneNumberAuthResponse.getAccessToken());

            // The profile request uses the new access token directly, because no current user
            // holds it yet.
            CurrentUserProfileResponse currentUserProfileResponse = currentUserProfileRequest.getResponse();
            if (currentUserProfileResponse.hasError()) {
                SdkLog.e("PhoneNumberAuthenticationTask : currentUserProfileRequest : error");
                updateTaskResultFromResponseError(currentUserProfileResponse);
            } else {

                //check response before moving on
                if (currentUserProfileResponse == null ||
                        currentUserProfileResponse.getAccountID() <= 0 ||
                        TextUtils.isEmpty(currentUserProfileResponse.getUsername())) {

                    // A profile without a positive account ID or without a username is rejected
                    // with code 1203, and no user is stored.
                    taskResult.setReturnCode(1203);
                } else {
                    //all checks passed, get the user ready to be set
                    UserAccount user = new UserAccount();
                    // The new user is made current first and then filled in, so the stored object
                    // receives the token and the profile data.
                    UserController.getInstance().setCurrentUser(user);
                    //add the access token from phone number auth response
                    user.setAccessToken(phoneNumberAuthResponse.getAccessToken());
                    //map the current profile response to the model
                    mapCurrentProfileResponseToCurrentUser(currentUserProfileResponse);
                    //once we have both, then update the result to contain the necessary data
                    taskResult.setResult(currentUserProfileResponse);

                    // Realtime enrollment runs only in builds with NEWCLEUS_ENABLED. It sends the
                    // new access token and the device id as headers.
                    if (BuildConfig.NEWCLEUS_ENABLED) {
                        Request request = new Request.Builder()
                                .url("wss://" + System.getProperty("cybetec.standin.host", "realtime.service.example") + "/user")
                                .header("Authorization", "Bearer  " + user.getAccessToken())
                                .header("UDID", DeviceUtils.getDeviceId(context))
                                .build();
                        neutron.connect(request);
                        // An enrollment failure is only logged, and the login still succeeds. The
                        // subscriber unsubscribes after the first value, so later emissions are
                        // ignored.
                        neutron.enroll().subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                SdkLog.e("PhoneNumberAuthenticationTask : Neutron enrollment failed.");
                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                unsubscribe();
                            }
                        });
                    }

                    // Beacons and the MidaLor current user are refreshed only after every login
                    // step has passed.
                    BeaconsController.configureFromServerAndStart();
                    MidaLor.usersManager.updateCurrent(null);
                }
            }
        }
        // The result holds the profile response only when both requests succeeded and the profile
        // checks passed.
        return taskResult;
    }
}

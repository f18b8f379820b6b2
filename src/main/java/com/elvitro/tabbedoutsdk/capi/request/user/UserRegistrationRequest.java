/*
 * Registers a new user through the "/api/v4/users/rave/" endpoint, using either a password or a
 * Google or Facebook single-sign-on token. Both constructors copy the name, username and phone
 * number from the account. getResponse serializes the fields with Gson as UTF-8 JSON, posts them
 * and parses the reply into a UserRegistrationResponse, setting error code 1 on malformed JSON.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserRegistrationResponse;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UserRegistrationRequest extends CapiRequest {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    @SerializedName("number")
    private String phoneNumber;

    private String username;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("facebook_access_token")
    private String facebookAccessToken;

    @SerializedName("google_access_token")
    private String googleAccessToken;

    private String password;

    @SerializedName("rave_sid")
    private String raveSid;

    /**
     * Password sign-up also sends the session ID of the MidaLor authentication manager as
     * "rave_sid". The cast fails with a ClassCastException if that manager is not a
     * RaveCoreAuthentication.
     */
    public UserRegistrationRequest(UserAccount account, String password) {
        this.password = password;
        setValuesFromUserAccount(account);

        raveSid = ((RaveCoreAuthentication)MidaLor.authenticationManager).getSessionID();
    }

    /**
     * SSO sign-up sends the token under a provider-specific key and sends no password or rave_sid.
     * A provider other than Google or Facebook sends no token at all.
     */
    public UserRegistrationRequest(UserAccount account, SsoToken token) {
        if(token.getProvider() == SsoToken.Provider.Google) {
            this.googleAccessToken = token.getToken();
        } else if(token.getProvider() == SsoToken.Provider.Facebook) {
            this.facebookAccessToken = token.getToken();
        }

        setValuesFromUserAccount(account);
    }

    /**
     * Shared by both constructors, so every request carries the same account fields.
     */
    private void setValuesFromUserAccount(UserAccount account) {
        firstName = account.getFirstName();
        lastName = account.getLastName();
        username = account.getUsername();
        phoneNumber = account.getPhoneNumber();
    }

    public UserRegistrationResponse getResponse() throws IOException {
        HttpPost request = new HttpPost(getRequestURI("/api/v4/users/rave/"));

        String json = mGson.toJson(this, UserRegistrationRequest.class);
        request.setEntity(new StringEntity(json, "UTF-8"));

        readResponseDataAndStatusCode(mClient.post(request));
        UserRegistrationResponse mResponse = new UserRegistrationResponse();
        if (shouldTryToParseResponse()) {
            try {
                mResponse = mGson.fromJson(mResponseData, UserRegistrationResponse.class);
                // An empty reply makes fromJson return null, so a blank response is used instead.
                if (mResponse == null) {
                    mResponse = new UserRegistrationResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                mResponse.setErrorCode(1);
            }
        }
        setErrorFromHttpResponse(mResponse);
        return mResponse;
    }
}

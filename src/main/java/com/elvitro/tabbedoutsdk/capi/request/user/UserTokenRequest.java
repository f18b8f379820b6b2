/*
 * Requests an access token with scope "read+write" from "/api/v4/tokens/rave/", signing in by
 * username with either a password or a Google or Facebook token. Every request carries the MidaLor
 * session ID as rave_sid. The public getResponse sets the scope, then the private one serializes
 * the whole object with Gson as UTF-8 JSON, posts it and parses a UserTokenResponse.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserTokenResponse;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UserTokenRequest extends CapiRequest {
    private String username;
    private String password;
    @SerializedName("facebook_access_token")
    public String facebookAccessToken;
    @SerializedName("google_access_token")
    public String googleAccessToken;
    @SerializedName("rave_sid")
    private String raveSid;
    /**
     * Left null until getResponse runs, which fills it in just before serialization.
     */
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private String scope;

    public UserTokenRequest(String username, String password) {
        this.username = username;
        this.password = password;
        this.raveSid = ((RaveCoreAuthentication)MidaLor.authenticationManager).getSessionID();
    }

    public UserTokenRequest(String username, SsoToken token) {
        this.username = username;
        this.raveSid = ((RaveCoreAuthentication)MidaLor.authenticationManager).getSessionID();

        // Only one provider key is filled. For any other provider the request has a username but
        // neither a password nor a token.
        if(token.getProvider() == SsoToken.Provider.Google) {
            this.googleAccessToken = token.getToken();
        } else if(token.getProvider() == SsoToken.Provider.Facebook) {
            this.facebookAccessToken = token.getToken();
        }
    }

    public UserTokenResponse getResponse() throws IOException {
        return getResponse("read+write");
    }

    private UserTokenResponse getResponse(String scopes) throws IOException {
        // Must be assigned before toJson below, since the scope is only sent as part of the
        // serialized object.
        this.scope = scopes;
        HttpPost request = new HttpPost(getRequestURI("/api/v4/tokens/rave/"));
        String json = mGson.toJson(this, UserTokenRequest.class);
        request.setEntity(new StringEntity(json, "UTF-8"));

        readResponseDataAndStatusCode(mClient.post(request));
        UserTokenResponse mResponse = new UserTokenResponse();
        if (shouldTryToParseResponse()) {
            try {
                mResponse = mGson.fromJson(mResponseData, UserTokenResponse.class);
                // An empty reply makes fromJson return null, so a blank response is used. On
                // malformed JSON, error code 1 is set and setErrorFromHttpResponse still runs.
                if (mResponse == null) {
                    mResponse = new UserTokenResponse();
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

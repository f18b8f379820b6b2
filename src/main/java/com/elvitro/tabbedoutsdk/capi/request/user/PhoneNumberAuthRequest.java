/*
 * Exchanges a phone number plus either a password or a Google or Facebook token for tokens at
 * /api/v4/tokens/rave/. Each constructor captures the session ID from
 * MidaLor.authenticationManager, which must be a RaveCoreAuthentication, so that session must
 * exist before the object is built. The public getResponse fixes the scope to read+write. The
 * private overload then stores the scope in a field so it is serialized with the rest of this
 * object, and POSTs the JSON. The reply is parsed into a PhoneNumberAuthResponse when allowed and
 * always passed through setErrorFromHttpResponse.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.PhoneNumberAuthResponse;
import com.elvitro.tabbedoutsdk.model.consumer.SsoToken;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PhoneNumberAuthRequest extends CapiRequest {

    @SerializedName("phone_number")
    public String number;

    /**
     * Read once at construction, not when the request is sent.
     */
    @SerializedName("rave_sid")
    private String raveSid;

    @SerializedName("facebook_access_token")
    public String facebookAccessToken;

    @SerializedName("google_access_token")
    public String googleAccessToken;

    private String password;

    /**
     * Set only by the private getResponse, just before serialization, so it appears in the body.
     */
    private String scope;

    public PhoneNumberAuthRequest(String number, String password) {
        this.number = number;
        this.password = password;

        // The cast throws ClassCastException if authenticationManager is any other type.
        RaveCoreAuthentication raveAuthentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
        this.raveSid = raveAuthentication.getSessionID();
    }

    public PhoneNumberAuthRequest(String number, SsoToken accessToken) {
        this.number = number;

        RaveCoreAuthentication raveAuthentication = (RaveCoreAuthentication) MidaLor.authenticationManager;
        this.raveSid = raveAuthentication.getSessionID();

        // Only Google and Facebook are mapped; any other provider sets neither token field, so the
        // body carries just the number and session ID. accessToken must not be null.
        if (accessToken.getProvider() == SsoToken.Provider.Google) {
            googleAccessToken = accessToken.getToken();
        } else if (accessToken.getProvider() == SsoToken.Provider.Facebook) {
            facebookAccessToken = accessToken.getToken();
        }
    }

    public PhoneNumberAuthResponse getResponse() throws IOException {
        // Fixes the scope sent with every request made through the public method.
        return getResponse("read+write");
    }

    private PhoneNumberAuthResponse getResponse(String scope) throws IOException {
        // Must happen before toJson below, because the scope is read from this object's field.
        this.scope = scope;

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/tokens/rave/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, PhoneNumberAuthRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, PhoneNumberAuthRequest.class);
        }
        postRequest.setEntity(new StringEntity(jsonRequestString));
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        PhoneNumberAuthResponse response = new PhoneNumberAuthResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, PhoneNumberAuthResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, PhoneNumberAuthResponse.class);

                // An empty reply parses to null, so a fresh response replaces it.
                if (response == null) {
                    response = new PhoneNumberAuthResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Error code 1 goes on the default instance when the body is not valid JSON.
                response.setErrorCode(1);
            }
        }

        this.setErrorFromHttpResponse(response);
        return response;
    }
}

/*
 * Links the current user to the session from MidaLor.authenticationManager by PUTting {"rave_sid":
 * ...} to /api/v4/users/rave/<user id>/ and reading back a UserRegistrationResponse. The session
 * ID is captured in the constructor, while the user ID is looked up from UserController only when
 * getResponse runs, so a session and a current user must both exist by then. Parsing, null
 * replacement, error code 1 on bad JSON and setErrorFromHttpResponse follow the same order as in
 * the other requests.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserRegistrationResponse;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class RaveUserUpdateRequest extends CapiRequest {

    @SerializedName("rave_sid")
    private String raveSid;

    public RaveUserUpdateRequest() {
        // The cast requires authenticationManager to be a RaveCoreAuthentication; the ID stays
        // fixed from here on.
        raveSid = ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID();
    }

    public UserRegistrationResponse getResponse() throws IOException {

        // Read at call time, so user 42 gives /api/v4/users/rave/42/; getCurrentUser must not
        // return null.
        Long userID = UserController.getInstance().getCurrentUser().getUserID();
        HttpPut putRequest = new HttpPut(this.getRequestURI("/api/v4/users/rave/" + userID + "/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, RaveUserUpdateRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, RaveUserUpdateRequest.class);
        }
        // No charset is given, so StringEntity encodes the JSON as ISO-8859-1.
        putRequest.setEntity(new StringEntity(jsonRequestString));

        HttpResponse httpResponse = mClient.put(putRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        UserRegistrationResponse response = new UserRegistrationResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, UserRegistrationResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, UserRegistrationResponse.class);

                // An empty reply parses to null and is replaced so callers always get an object.
                if (response == null) {
                    response = new UserRegistrationResponse();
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

/*
 * Requests a password reset by email by POSTing this object's email field as JSON to
 * /api/v4/password-resets/ and parsing the reply into a plain CapiResponse. The steps run in a
 * fixed order: serialize, send, then store the body and status. Next comes the parse when
 * shouldTryToParseResponse allows, then setErrorFromHttpResponse, whose target is the returned
 * object.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PasswordResetRequest extends CapiRequest {

    private String email;

    public PasswordResetRequest(String email) {
        this.email = email;
    }

    public CapiResponse getResponse() throws IOException {

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/password-resets/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, PasswordResetRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, PasswordResetRequest.class);
        }
        // The default StringEntity charset, ISO-8859-1, applies to this body.
        postRequest.setEntity(new StringEntity(jsonRequestString));
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        CapiResponse response = new CapiResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, CapiResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, CapiResponse.class);

                // Gson returns null for an empty body; a fresh CapiResponse takes its place.
                if (response == null) {
                    response = new CapiResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Error code 1 marks a reply that was not valid JSON.
                response.setErrorCode(1);
            }
        }

        this.setErrorFromHttpResponse(response);
        return response;
    }
}

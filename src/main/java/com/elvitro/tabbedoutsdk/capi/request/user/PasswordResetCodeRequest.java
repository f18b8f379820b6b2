/*
 * Completes a password reset by POSTing a phone number, the received code and the new password as
 * JSON to /api/v4/password-resets/. The three fields are set once in the constructor. They are
 * serialized from this object under the names in their @SerializedName tags. The reply is parsed
 * into a PasswordResetCodeResponse when shouldTryToParseResponse allows. A blank body gives an
 * empty response object, a malformed one gives error code 1, and setErrorFromHttpResponse is
 * applied on every path.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.PasswordResetCodeResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PasswordResetCodeRequest extends CapiRequest {

    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * Sent under the JSON key code, not passcode.
     */
    @SerializedName("code")
    private String passcode;

    @SerializedName("password")
    private String password;

    public PasswordResetCodeRequest(String phoneNumber, String passcode, String password) {
        this.phoneNumber = phoneNumber;
        this.passcode = passcode;
        this.password = password;
    }

    public PasswordResetCodeResponse getResponse() throws IOException {

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/password-resets/"));
        String jsonRequestString;
        // Serializes this very object, so its annotated fields become the request body; the branch
        // picks GsonInstrumentation only when mGson is a Gson.
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, PasswordResetCodeRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, PasswordResetCodeRequest.class);
        }
        // The explicit UTF-8 charset keeps non-Latin characters in the number, code or password
        // intact; the one-argument StringEntity would encode as ISO-8859-1.
        postRequest.setEntity(new StringEntity(jsonRequestString, "UTF-8"));
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        PasswordResetCodeResponse response = new PasswordResetCodeResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, PasswordResetCodeResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, PasswordResetCodeResponse.class);

                // An empty body parses to null, so a fresh response is used to keep the return
                // value non-null.
                if (response == null) {
                    response = new PasswordResetCodeResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Parsing threw before the assignment, so the error code goes on the default
                // instance created above.
                response.setErrorCode(1);
            }
        }

        this.setErrorFromHttpResponse(response);
        return response;
    }

}

/*
 * Starts a password reset by POSTing only a phone number to /api/v4/password-resets/.
 * PasswordResetCodeRequest uses the same endpoint with a code and a new password added. The body
 * is this object serialized by mGson, so its one annotated field becomes {"phone_number": ...}.
 * The reply is read and parsed into a PasswordResetNumberResponse when shouldTryToParseResponse
 * allows. It is handed to setErrorFromHttpResponse before being returned.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.PasswordResetNumberResponse;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PasswordResetNumberRequest extends CapiRequest {

    /**
     * With Gson's default settings null fields are omitted, so a null number gives an empty JSON
     * object.
     */
    @SerializedName("phone_number")
    private String phoneNumber;

    public PasswordResetNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;

        UserAccount userAccount = new UserAccount();
        userAccount.getPhoneNumber();
    }

    public PasswordResetNumberResponse getResponse() throws IOException {

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/password-resets/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, PasswordResetNumberRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, PasswordResetNumberRequest.class);
        }
        // No charset is given, so StringEntity encodes the JSON as ISO-8859-1 with a text/plain
        // content type.
        postRequest.setEntity(new StringEntity(jsonRequestString));
        // An IOException here ends the call before any response object exists.
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        PasswordResetNumberResponse response = new PasswordResetNumberResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, PasswordResetNumberResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, PasswordResetNumberResponse.class);

                // An empty reply parses to null; replacing it keeps the return value non-null.
                if (response == null) {
                    response = new PasswordResetNumberResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // A malformed body is marked with error code 1 on the default instance.
                response.setErrorCode(1);
            }
        }

        this.setErrorFromHttpResponse(response);
        return response;
    }

}

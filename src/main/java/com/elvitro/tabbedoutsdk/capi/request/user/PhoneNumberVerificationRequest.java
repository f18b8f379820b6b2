/*
 * Registers a phone number for verification by POSTing it as {"number": ...} to
 * /api/v4/phone-numbers/; SendCodeRequest posts to the same path with a code added. getResponse
 * serializes this object, sends it, and stores the body and status. It parses a
 * VerifyPhoneNumberResponse if shouldTryToParseResponse allows, and runs setErrorFromHttpResponse
 * on every path before returning.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.VerifyPhoneNumberResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PhoneNumberVerificationRequest extends CapiRequest {

    /**
     * Sent under the key number, not phone_number as in the password-reset requests.
     */
    @SerializedName("number")
    private String phoneNumber;

    public PhoneNumberVerificationRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public VerifyPhoneNumberResponse getResponse() throws IOException {

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/phone-numbers/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, PhoneNumberVerificationRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, PhoneNumberVerificationRequest.class);
        }
        // No charset is given, so StringEntity encodes the JSON as ISO-8859-1.
        postRequest.setEntity(new StringEntity(jsonRequestString));
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        VerifyPhoneNumberResponse response = new VerifyPhoneNumberResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, VerifyPhoneNumberResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, VerifyPhoneNumberResponse.class);

                // Gson yields null for an empty body; a fresh response keeps the result non-null.
                if (response == null) {
                    response = new VerifyPhoneNumberResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Error code 1 is set on the default instance when parsing throws.
                response.setErrorCode(1);
            }
        }

        this.setErrorFromHttpResponse(response);
        return response;
    }
}

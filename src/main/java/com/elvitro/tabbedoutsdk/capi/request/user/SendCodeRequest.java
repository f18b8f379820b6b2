/*
 * Submits a verification code for a phone number by POSTing {"number": ..., "code": ...} to
 * /api/v4/phone-numbers/ and parsing the reply into a SendCodeResponse. Both values are fixed at
 * construction. getResponse serializes this object, sends it, and stores the body and status. It
 * parses only when shouldTryToParseResponse allows, and passes the result through
 * setErrorFromHttpResponse on every path.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.SendCodeResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class SendCodeRequest extends CapiRequest {

    /**
     * Sent under the key number, matching PhoneNumberVerificationRequest on the same path.
     */
    @SerializedName("number")
    private String phoneNumber;

    @SerializedName("code")
    private String code;

    public SendCodeRequest(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    public SendCodeResponse getResponse() throws IOException {

        HttpPost postRequest = new HttpPost(this.getRequestURI("/api/v4/phone-numbers/"));

        String jsonRequestString;
        if (!(mGson instanceof Gson)) {
            jsonRequestString = mGson.toJson(this, SendCodeRequest.class);
        } else {
            jsonRequestString = GsonInstrumentation.toJson(mGson, this, SendCodeRequest.class);
        }
        // No charset is given, so StringEntity encodes the JSON as ISO-8859-1.
        postRequest.setEntity(new StringEntity(jsonRequestString));
        HttpResponse httpResponse = mClient.post(postRequest);

        this.readResponseDataAndStatusCode(httpResponse);

        SendCodeResponse response = new SendCodeResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, SendCodeResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, SendCodeResponse.class);

                // Gson yields null for an empty body; a fresh response keeps the result non-null.
                if (response == null) {
                    response = new SendCodeResponse();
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

/*
 * Posts the given phone number, serialized by Gson under the key "number", to the current-user
 * endpoint and turns the reply into a UserPhoneNumberResponse. The base class supplies the URI,
 * the Gson instance and the HTTP client. readResponseDataAndStatusCode must run before parsing,
 * because it fills mResponseData, which shouldTryToParseResponse and fromJson then use.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.UserPhoneNumberResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UploadUserPhoneNumberRequest extends CapiRequest {

    @SuppressWarnings("unused")
    @SerializedName("number")
    private String phoneNumber;

    public UploadUserPhoneNumberRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public UserPhoneNumberResponse getResponse() throws IOException {
        HttpPost request = new HttpPost(getRequestURI("/api/v4/users/current/"));
        String json = mGson.toJson(this, UploadUserPhoneNumberRequest.class);
        // No charset is passed, so the StringEntity uses the library's default encoding for the
        // body.
        request.setEntity(new StringEntity(json));

        readResponseDataAndStatusCode(mClient.post(request));
        UserPhoneNumberResponse mResponse = new UserPhoneNumberResponse();
        if (shouldTryToParseResponse()) {
            try {
                mResponse = mGson.fromJson(mResponseData, UserPhoneNumberResponse.class);
                // An empty body makes fromJson return null, so a blank response replaces it and
                // this method never returns null.
                if (mResponse == null) {
                    mResponse = new UserPhoneNumberResponse();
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

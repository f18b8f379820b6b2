/*
 * Sends a new push token for the current user, under the JSON key "push_token", to the
 * current-user endpoint and parses the reply into a generic CapiResponse. Response data read by
 * readResponseDataAndStatusCode is parsed only when shouldTryToParseResponse allows it.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class UploadUserTokenUpdateRequest extends CapiRequest {

    @SuppressWarnings("unused")
    @SerializedName("push_token")
    private String pushToken;

    public UploadUserTokenUpdateRequest(String pushToken) {
        this.pushToken = pushToken;
    }

    public CapiResponse getResponse() throws IOException {
        HttpPost request = new HttpPost(getRequestURI("/api/v4/users/current/"));
        String json = mGson.toJson(this, UploadUserTokenUpdateRequest.class);
        request.setEntity(new StringEntity(json));

        readResponseDataAndStatusCode(mClient.post(request));

        CapiResponse mResponse = new CapiResponse();
        if (shouldTryToParseResponse()) {
            try {
                mResponse = mGson.fromJson(mResponseData, CapiResponse.class);
                // An empty body makes fromJson return null, so an empty response object is put in
                // its place.
                if (mResponse == null) {
                    mResponse = new CapiResponse();
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON makes this method return a blank response object flagged with
                // an error code.
                SdkLog.e(Log.getStackTraceString(e));
                mResponse.setErrorCode(1);
                // Returning here skips setErrorFromHttpResponse, so on malformed JSON only error
                // code 1 is set and the HTTP result is not applied.
                return mResponse;
            }
        }
        setErrorFromHttpResponse(mResponse);
        return mResponse;
    }
}

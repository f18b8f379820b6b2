/*
 * Loads the signed-in user's profile from /api/v4/users/current/. Once the JSON is parsed, it also
 * fetches the profile photo as a bitmap and stores it on the response. A token passed to the
 * constructor is sent as a bearer header; the no-argument form leaves it null, so no header is
 * added. getResponse sends the GET, records the body and status, parses only when
 * shouldTryToParseResponse allows, and passes the result through setErrorFromHttpResponse before
 * returning it.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserProfileResponse;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.util.ImageUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class CurrentUserProfileRequest extends CapiRequest {

    /**
     * Null means no Authorization header is sent; transient keeps it out of Gson output by
     * default.
     */
    private transient String mAccessToken;

    /**
     * This constructor assumes that the client is already logged in so we by-pass
     * setting the Authorization to load user's info.
     */
    public CurrentUserProfileRequest() {
        super();
        this.mAccessToken = null;
    }

    public CurrentUserProfileRequest(String accessToken) {
        super();
        this.mAccessToken = accessToken;
    }

    public CurrentUserProfileResponse getResponse() throws IOException {

        HttpGet getRequest = new HttpGet(this.getRequestURI("/api/v4/users/current/"));

        if (mAccessToken != null) {
            getRequest.addHeader(HttpUtils.getBearerHeader(mAccessToken));
        }

        // An IOException from the client propagates to the caller, and nothing below runs.
        HttpResponse httpResponse = mClient.get(getRequest);
        this.readResponseDataAndStatusCode(httpResponse);

        CurrentUserProfileResponse currentUserProfileResponse = new CurrentUserProfileResponse();
        if (shouldTryToParseResponse()) {
            try {
                currentUserProfileResponse = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, CurrentUserProfileResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, CurrentUserProfileResponse.class);
                // Covers an empty body, for which Gson yields null, so the photo lookup below has
                // an object to call getPhotoUrl on.
                if (currentUserProfileResponse == null) {
                    currentUserProfileResponse = new CurrentUserProfileResponse();
                }
                // The bitmap fetch happens inside the try and before getResponse returns, so the
                // caller waits for it; a JsonSyntaxException skips it and leaves no photo set.
                currentUserProfileResponse.setPhoto(ImageUtils.getBitmapFromUrl(currentUserProfileResponse.getPhotoUrl()));
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Sets both error code 1 and an empty message on the default object, since parsing
                // never assigned a new one.
                currentUserProfileResponse.setErrorCode(1);
                currentUserProfileResponse.setErrorMessage("");
            }
        }

        // Applied last on every path, including when parsing was skipped.
        this.setErrorFromHttpResponse(currentUserProfileResponse);

        return currentUserProfileResponse;
    }
}

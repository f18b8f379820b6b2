/*
 * Fetches the email addresses of one user with a GET and turns the JSON reply into a
 * CurrentUserEmailsResponse. The caller gives the token when constructing the request and the user
 * when calling getResponse. getResponse then builds the URI, sends the request through the
 * inherited client and stores the body with readResponseDataAndStatusCode. It parses only when
 * shouldTryToParseResponse allows, and every path, including a skipped or failed parse, ends in
 * setErrorFromHttpResponse before the response is returned.
 */
package com.elvitro.tabbedoutsdk.capi.request.user;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.user.CurrentUserEmailsResponse;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.elvitro.tabbedoutsdk.util.HttpUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class CurrentUserEmailsRequest extends CapiRequest {

    /**
     * Marked transient, so Gson's default exclusion keeps the token out of any JSON built from
     * this object; it travels only as a header.
     */
    private transient String mAccessToken;

    public CurrentUserEmailsRequest(String accessToken) {
        super();
        this.mAccessToken = accessToken;
    }

    public CurrentUserEmailsResponse getResponse(UserAccount currentUser) throws IOException {

        // The user ID fills the %d slot, so ID 42 gives /api/v4/users/42/emails/; currentUser must
        // not be null.
        HttpGet getRequest = new HttpGet(this.getRequestURI(String.format("/api/v4/users/%d/emails/", Long.valueOf(currentUser.getUserID()))));

        // With a null token the request is sent without a bearer header.
        if (mAccessToken != null) {
            getRequest.addHeader(HttpUtils.getBearerHeader(mAccessToken));
        }

        HttpResponse httpResponse = mClient.get(getRequest);
        this.readResponseDataAndStatusCode(httpResponse);

        CurrentUserEmailsResponse currentUserEmailsResponse = new CurrentUserEmailsResponse();
        if (shouldTryToParseResponse()) {
            try {
                // When mGson is a Gson instance the parse goes through
                // GsonInstrumentation.fromJson, otherwise straight through mGson.fromJson; both
                // yield a CurrentUserEmailsResponse.
                currentUserEmailsResponse = !(mGson instanceof Gson)
                        ? mGson.fromJson(mResponseData, CurrentUserEmailsResponse.class)
                        : GsonInstrumentation.fromJson(mGson, mResponseData, CurrentUserEmailsResponse.class);

                // Gson returns null for an empty body, so a blank reply still yields an empty
                // response object instead of null.
                if (currentUserEmailsResponse == null) {
                    currentUserEmailsResponse = new CurrentUserEmailsResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // The assignment above never completed, so the error code lands on the default
                // object created before the try.
                currentUserEmailsResponse.setErrorCode(1);
            }
        }

        // Runs after parsing and on every path, so its changes sit on top of whatever parsing
        // produced.
        this.setErrorFromHttpResponse(currentUserEmailsResponse);

        return currentUserEmailsResponse;
    }
}

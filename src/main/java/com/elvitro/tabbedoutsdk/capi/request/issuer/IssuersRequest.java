/*
 * Fetches the payment issuer list with a GET to the issuers endpoint and turns the reply into an
 * IssuersResponse. readResponseDataAndStatusCode fills the shared base-class status and body
 * before any parsing. setErrorFromHttpResponse runs last, so the HTTP outcome is applied to
 * whichever object was built.
 */
package com.elvitro.tabbedoutsdk.capi.request.issuer;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.issuer.IssuersResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class IssuersRequest extends CapiRequest {
    public IssuersRequest() {
    }

    public IssuersResponse getResponse() throws IOException {
        HttpGet httpGet = new HttpGet(getRequestURI("/api/v4/payments/issuers/"));
        HttpResponse response = this.mClient.get(httpGet);
        this.readResponseDataAndStatusCode(response);
        IssuersResponse issuersResponse = new IssuersResponse();

        // When the base class rejects the status, parsing is skipped and the empty response is
        // left for the HTTP error step to fill in.
        if (this.shouldTryToParseResponse()) {
            try {
                // A real Gson instance is routed through GsonInstrumentation.fromJson, and any
                // other type calls fromJson directly; both give the same parsed object.
                if (!(this.mGson instanceof Gson)) {
                    issuersResponse = this.mGson.fromJson(this.mResponseData,
                            IssuersResponse.class);
                } else {
                    issuersResponse = GsonInstrumentation.fromJson(this.mGson,
                            this.mResponseData, IssuersResponse.class);
                }
                // Gson returns null for an empty body, so an empty response object is used to keep
                // the return value non-null.
                if (issuersResponse == null) {
                    issuersResponse = new IssuersResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // A malformed body becomes error code 1 with an empty message on the response
                // created before the try, instead of an exception.
                issuersResponse.setErrorCode(1);
                issuersResponse.setErrorMessage("");
            }
        }

        this.setErrorFromHttpResponse(issuersResponse);
        return issuersResponse;
    }
}

/*
 * Fetches the feedback message list with a GET and lets Gson build the whole response object from
 * the body. A fresh empty object is used when the body is empty or parsing is skipped, and the
 * HTTP status is applied last.
 */
package com.elvitro.tabbedoutsdk.capi.request.feedback;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.feedback.FeedbackResponseListResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * ResponseList CAPI request.
 */
public class ResponseListRequest extends CapiRequest {

    @Override
    public FeedbackResponseListResponse getResponse() throws IOException {
        String feedbackUrl = getRequestURI("/api/v4/messages/");
        HttpGet get = new HttpGet(feedbackUrl);
        HttpResponse response = mClient.get(get);
        readResponseDataAndStatusCode(response);

        FeedbackResponseListResponse feedbackResponseListResponse =
                new FeedbackResponseListResponse();
        if (shouldTryToParseResponse()) {
            try {
                feedbackResponseListResponse =
                        mGson.fromJson(this.mResponseData, FeedbackResponseListResponse.class);
                // Gson returns null for an empty body, so a fresh object keeps the result
                // non-null.
                if (feedbackResponseListResponse == null) {
                    feedbackResponseListResponse = new FeedbackResponseListResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // The assignment never completed, so the code and empty message land on the fresh
                // instance made before parsing.
                feedbackResponseListResponse.setErrorCode(1);
                feedbackResponseListResponse.setErrorMessage("");
            }

        }

        // Must follow parsing because Gson replaces the object; an error set earlier would be lost
        // on the new instance.
        setErrorFromHttpResponse(feedbackResponseListResponse);

        return feedbackResponseListResponse;
    }
}

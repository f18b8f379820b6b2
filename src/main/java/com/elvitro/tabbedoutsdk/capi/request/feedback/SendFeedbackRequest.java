/*
 * Posts a venue rating and comment as JSON built from this object's own fields. The reply is read
 * into a plain CapiResponse, and the HTTP status is applied last so it lands on the object
 * returned.
 */
package com.elvitro.tabbedoutsdk.capi.request.feedback;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * send_feedback CAPI request.
 */
public class SendFeedbackRequest extends CapiRequest {

    /**
     * Written to the body under the key venue rather than venueId.
     */
    @SerializedName("venue")
    public long venueId;

    public String comment;

    public String rating;

    /**
     * @param rating  - rating value
     * @param venueId - venue id
     * @param comment - comment
     */
    public SendFeedbackRequest(long venueId, String comment, String rating) {
        this.venueId = venueId;
        this.comment = comment;
        this.rating = rating;
    }

    @Override
    public CapiResponse getResponse() throws IOException {
        HttpPost loginPost = new HttpPost(getRequestURI("/api/v4/feedback/"));

        loginPost.setEntity(new StringEntity(mGson.toJson(this, SendFeedbackRequest.class)));

        readResponseDataAndStatusCode(mClient.post(loginPost));

        CapiResponse sendFeedbackResponse = new CapiResponse();

        if (shouldTryToParseResponse()) {
            try {
                sendFeedbackResponse = mGson.fromJson(this.mResponseData, CapiResponse.class);
                // Gson returns null for an empty body, so a fresh response keeps the result
                // non-null.
                if (sendFeedbackResponse == null) {
                    sendFeedbackResponse = new CapiResponse();
                }
            } catch (JsonSyntaxException e) {
                // The failed assignment leaves the instance made before parsing, which then
                // carries code 1.
                SdkLog.e(Log.getStackTraceString(e));
                sendFeedbackResponse.setErrorCode(1);
            }
        }

        // Placed after parsing because Gson may have swapped in a new object; an HTTP error set
        // before that would be lost.
        setErrorFromHttpResponse(sendFeedbackResponse);

        return sendFeedbackResponse;
    }


}

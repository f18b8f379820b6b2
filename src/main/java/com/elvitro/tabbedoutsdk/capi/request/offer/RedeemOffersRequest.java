/*
 * Asks the server to redeem a list of offers on a tab by serializing this object as the JSON body
 * and posting it to the redemptions endpoint. While the reply is 202, it reads the Location and
 * Refresh headers, sleeps, and posts the same body to the given URL. Each read overwrites the
 * shared status and data. Only the final status decides the error code; the body is never parsed.
 */
package com.elvitro.tabbedoutsdk.capi.request.offer;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class RedeemOffersRequest extends CapiRequest {
    private static final String ACCEPTED_HEADER_KEY = "Location";
    private static final String REFRESH_TIME_HEADER_KEY = "Refresh";

    /**
     * Sent as "tab" and copied from the tab's key at construction.
     */
    @SerializedName("tab")
    public UUID key;

    @SerializedName("offers")
    public List<Long> offerIdList;

    public RedeemOffersRequest(Tab tab, List<Long> offerIdList) {
        this.key = tab.getKey();
        this.offerIdList = offerIdList;
    }

    @Override
    public CapiResponse getResponse() throws IOException {
        String urlWithKey = "/api/v4/offers/redemptions/" + "?future";

        HttpPost httpPost = new HttpPost(this.getRequestURI(urlWithKey));

        String json;
        // A real Gson goes through GsonInstrumentation.toJson. The resulting string is reused as
        // the body of every follow-up post.
        if (!(this.mGson instanceof Gson)) {
            json = this.mGson.toJson(this, RedeemOffersRequest.class);
        } else {
            json = GsonInstrumentation.toJson(this.mGson,
                    this, RedeemOffersRequest.class);
        }

        httpPost.setEntity(new StringEntity(json));
        HttpResponse virtualResponse = this.mClient.post(httpPost);

        this.readResponseDataAndStatusCode(virtualResponse);

        // poll while the server answers 202 Accepted, up to 60 attempts
        int times = 0;
        // Because the counter is pre-incremented, the first post is followed by at most
        // MAX_ATTEMPTS_TO_RECEIVE_RESPONSE minus one further posts. A pass skipped for missing
        // headers or Location still uses up an attempt and leaves statusCode at 202.
        while (this.statusCode == 202 && (++times) < MAX_ATTEMPTS_TO_RECEIVE_RESPONSE) {
            Header[] headerList = this.mHttpResponse.getAllHeaders();

            if (headerList == null) {
                continue;
            }

            // check response headers
            String acceptedUrl = "";
            // Without a Refresh header the wait stays at one second.
            String refreshTime = "1";
            for (Header header : headerList) {
                if (header.getName().equalsIgnoreCase(ACCEPTED_HEADER_KEY)) {
                    acceptedUrl = header.getValue();
                } else if (header.getName().equalsIgnoreCase(REFRESH_TIME_HEADER_KEY)) {
                    refreshTime = header.getValue();
                }
            }

            if (TextUtils.isEmpty(acceptedUrl)) {
                continue;
            }

            // make future call
            try {
                long waitTime;
                // An empty Refresh value falls back to DEFAULT_REFRESH_TIME_MILLIS. Otherwise the
                // value is read as seconds, possibly fractional, so "1.5" gives a wait of 1500 ms.
                if (TextUtils.isEmpty(refreshTime)) {
                    waitTime = DEFAULT_REFRESH_TIME_MILLIS;
                } else {
                    double refreshValue = Double.parseDouble(refreshTime);
                    waitTime = (long) (refreshValue * 1000.0);
                }

                SystemClock.sleep(waitTime);

                HttpPost futureCall = new HttpPost(this.getModifiedUrl(acceptedUrl));
                futureCall.setEntity(new StringEntity(json));
                virtualResponse = this.mClient.post(futureCall);

                this.readResponseDataAndStatusCode(virtualResponse);
            } catch (NumberFormatException nfe) {
                SdkLog.e("Invalid refresh time value" + Log.getStackTraceString(nfe));
                // A non-numeric Refresh value ends the call with null instead of a response
                // object.
                return null;
            }
        }

        CapiResponse capiResponse = new CapiResponse();

        // A reply still 202 after polling, or a 400, is marked as error code 1. Other statuses get
        // code 0 only when shouldTryToParseResponse accepts them; otherwise the default code is
        // kept.
        if (this.statusCode == 202 ||
                this.statusCode == 400) {
            capiResponse.setErrorCode(1);
        } else if (this.shouldTryToParseResponse()) {
            capiResponse.setErrorCode(0);
        }
        return capiResponse;
    }
}

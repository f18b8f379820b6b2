/*
 * Reports a payment-source event to the device-logs endpoint. The constructor copies the event
 * fields out of a PaymentEventWrapper, taking the key from stored payment sources when the wrapper
 * has none. getResponse serializes this object as the POST body, parses the reply into a
 * CapiResponse, and applies the HTTP status last.
 */
package com.elvitro.tabbedoutsdk.capi.request.payment;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.storage.Storage;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.payment.PaymentEventWrapper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PaymentEventRequest extends CapiRequest {
    /**
     * Sent as "key". It comes from the wrapper or, when the wrapper's value is empty, from the
     * stored payment source with the same id.
     */
    @SerializedName("key")
    private String hashData;

    private String event;

    private String issuer;

    @SerializedName("zip_code")
    private String zipCode;

    private String expiration;

    @SerializedName("last_four")
    private String lastFour;

    private long id;

    private String latitude;

    private String longitude;

    public PaymentEventRequest(PaymentEventWrapper paymentEventWrapper, Location location) {
        // The stored source returned for the wrapper's id is dereferenced directly, so a source
        // for that id must exist in Storage.
        if (TextUtils.isEmpty(paymentEventWrapper.getHashData())) {
            PaymentSource paymentSource =
                    Storage.sharedStorage().getPaymentSource(paymentEventWrapper.getId());
            this.hashData = paymentSource.getHashData();
        } else {
            this.hashData = paymentEventWrapper.getHashData();
        }

        this.event = paymentEventWrapper.getEvent();

        // An empty issuer is left null instead of being copied.
        if (!TextUtils.isEmpty(paymentEventWrapper.getIssuer())) {
            this.issuer = paymentEventWrapper.getIssuer();
        }

        this.zipCode = paymentEventWrapper.getZipCode();
        this.expiration = paymentEventWrapper.getExpiration();
        this.lastFour = paymentEventWrapper.getLastFour();
        this.id = paymentEventWrapper.getId();

        // Without a location both coordinates stay null. Otherwise each double is turned into a
        // string, so 30.25 becomes "30.25".
        if (location != null) {
            this.latitude = "" + location.getLatitude();
            this.longitude = "" + location.getLongitude();
        }
    }

    @Override
    public CapiResponse getResponse() throws IOException {
        HttpPost httpPost = new HttpPost(this.getRequestURI("/api/v4/payments/device-logs/"));

        String json;
        // A real Gson goes through GsonInstrumentation.toJson; any other type calls toJson
        // directly.
        if (!(this.mGson instanceof Gson)) {
            json = this.mGson.toJson(this, PaymentEventRequest.class);
        } else {
            json = GsonInstrumentation.toJson(this.mGson,
                    this, PaymentEventRequest.class);
        }

        httpPost.setEntity(new StringEntity(json));
        HttpResponse response = this.mClient.post(httpPost);

        this.readResponseDataAndStatusCode(response);

        CapiResponse capiResponse = new CapiResponse();

        // Body parsing happens only when shouldTryToParseResponse accepts the status.
        if (this.shouldTryToParseResponse()) {
            try {
                if (!(this.mGson instanceof Gson)) {
                    capiResponse = this.mGson.fromJson(this.mResponseData, CapiResponse.class);
                } else {
                    capiResponse = GsonInstrumentation.fromJson(this.mGson,
                            this.mResponseData, CapiResponse.class);
                }
                if (capiResponse == null) {
                    capiResponse = new CapiResponse();
                }
            } catch (Exception e) {
                // Any exception during parsing, not only a syntax error, is caught and recorded as
                // error code 1 on the response made before the try.
                SdkLog.e(Log.getStackTraceString(e));
                capiResponse.setErrorCode(1);
            }
        }

        // Runs on every path, so the HTTP outcome is applied whether or not the body was parsed.
        this.setErrorFromHttpResponse(capiResponse);
        return capiResponse;
    }
}

/*
 * Builds the JSON body for the payment verification POST and sends it. The three factories all
 * call one constructor, so the issuer is always the card's long name; they differ only in whether
 * the token and the venue are null. getResponse serializes this object and posts it through
 * mClient, then reads the body and status code. It parses a CapiResponse only when
 * shouldTryToParseResponse allows it. The HTTP status mapping runs last on every path.
 */
package com.elvitro.tabbedoutsdk.capi.client;

import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * POST /api/v4/payments/verifications/: asks whether a card needs verifying at a venue, or whether
 * a Heartland token verifies it. Error 2001 means no verification is needed, 2002 that a Heartland
 * token is needed first. Also the body of Capi.validatePaymentToken.
 */
public class PaymentVerificationRequest extends CapiRequest {

    /**
     * The card's PAN hash.
     */
    private String key;
    private String issuer;
    @SerializedName("venue")
    private String venueId;
    private String token;

    /**
     * key comes from the payment source's hash data, and the other three fields are stored as
     * given.
     */
    PaymentVerificationRequest(PaymentSource paymentSource, String issuer, String token, String venueId) {
        this.key = paymentSource.getHashData();
        this.issuer = issuer;
        this.token = token;
        this.venueId = venueId;
    }

    /**
     * The token stays null, so the request carries only the card and the venue.
     */
    public static PaymentVerificationRequest isVerificationNeededForVenue(PaymentSource paymentSource, String venueId) {
        return new PaymentVerificationRequest(paymentSource, paymentSource.getLongName(), null, venueId);
    }

    public static PaymentVerificationRequest isTokenValidForVenue(PaymentSource paymentSource, String token, String venueId) {
        return new PaymentVerificationRequest(paymentSource, paymentSource.getLongName(), token, venueId);
    }

    /**
     * The venue stays null, so the request checks the token without a venue.
     */
    public static PaymentVerificationRequest isTokenValid(PaymentSource paymentSource, String token) {
        return new PaymentVerificationRequest(paymentSource, paymentSource.getLongName(), token, null);
    }

    public CapiResponse getResponse() throws IOException {
        HttpPost post = new HttpPost(getRequestURI(Capi.VALIDATE_PAYMENTS_PATH));
        // The body holds key, issuer, venue (the JSON name of venueId) and token.
        post.setEntity(new StringEntity(mGson.toJson(this, PaymentVerificationRequest.class)));

        readResponseDataAndStatusCode(mClient.post(post));

        // Starts as an empty response, so a skipped or failed parse still returns an object that
        // setErrorFromHttpResponse can mark.
        CapiResponse response = new CapiResponse();
        if (shouldTryToParseResponse()) {
            try {
                response = mGson.fromJson(mResponseData, CapiResponse.class);
                // Gson returns null for an empty body, and a fresh response takes its place.
                if (response == null) {
                    response = new CapiResponse();
                }
            } catch (JsonSyntaxException e) {
                SdkLog.e(Log.getStackTraceString(e));
                // Malformed JSON is recorded as error code 1 before the HTTP status mapping runs.
                response.setErrorCode(1);
            }
        }
        // Runs after parsing on every path, including a skipped or failed parse.
        setErrorFromHttpResponse(response);
        return response;
    }
}

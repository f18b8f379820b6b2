/*
 * Builds a tab event log entry from the caller's venue, tab code, amounts, payment source, issuer
 * buckets and location, and posts it as JSON. The request object is itself the body: Gson
 * serializes this instance's fields, so the constructor and the two setters decide what is sent.
 * The reply is parsed into a TabEventResponse, which also keeps the raw body.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.request.CapiRequest;
import com.elvitro.tabbedoutsdk.capi.response.tab.TabEventResponse;
import com.elvitro.tabbedoutsdk.model.issuer.IssuerBucket;
import com.elvitro.tabbedoutsdk.model.issuer.IssuersBuckets;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.util.DateUtils;
import com.elvitro.tabbedoutsdk.util.IssuerUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.tab.TabEventType;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TabEventRequest extends CapiRequest {

    private String event;

    @SerializedName("venue_id")
    private long venueId;

    @SerializedName("native_id")
    private String nativeId;

    private String code;

    @SerializedName("data")
    private TabEventDataInfo tabEventDataInfo;

    @SerializedName("payment")
    private TabEventPaymentInfo tabEventPaymentInfo;

    @SerializedName("offers_token")
    private String offersToken;

    @SerializedName("issuer_id")
    private String issuerId;

    /**
     * key and offersToken are filled only through their setters. To be included in the JSON they
     * must be set before getResponse.
     */
    private String key;

    private String latitude;

    private String longitude;

    /**
     * All steps run inside one try. An exception partway is logged, and the fields set before it
     * stay, so the object comes out partly filled instead of the constructor failing.
     */
    public TabEventRequest(long venueId,
                           TabEventType tabEventType,
                           String tabCode,
                           TabAmount paidAmount,
                           TabAmount tipAmount,
                           String authCode,
                           PaymentSource paymentSource,
                           IssuersBuckets issuersBuckets,
                           String native_Id,
                           Location currentLocation){
        super();
        try {
            this.venueId = venueId;
            this.tabEventDataInfo = new TabEventDataInfo();
            this.tabEventPaymentInfo = new TabEventPaymentInfo();
            // Payment details are filled only when the auth code is non-empty. The card label is
            // the last four digits, and the type is the card's long name.
            if (!TextUtils.isEmpty(authCode)){
                this.tabEventPaymentInfo.setAuthCode(authCode);
                this.tabEventPaymentInfo.setTimestamp(DateUtils.getCurrentTimeAsTimeStamp());
                this.tabEventPaymentInfo.setPaymentAmount(paidAmount);
                this.tabEventPaymentInfo.setAdditionalAmount(tipAmount);
                TabEventPaymentSource tabEventPaymentSource = new TabEventPaymentSource();
                tabEventPaymentSource.setLabel(paymentSource.getLastFourDigits());
                tabEventPaymentSource.setType(paymentSource.getLongName());
                this.tabEventPaymentInfo.setPaymentSource(tabEventPaymentSource);
            }
            // Card info depends only on the payment source, so it is sent even when the event has
            // no authorisation.
            if (paymentSource != null) {
                TabEventCardInfo tabEventCardInfo = new TabEventCardInfo();
                tabEventCardInfo.setPreferred(paymentSource.isPreferred());
                tabEventCardInfo.setPanHash(paymentSource.getHashData());
                tabEventDataInfo.setTabEventCardInfo(tabEventCardInfo);
            }
            this.code = tabCode;
            // issuer_id is set only when the issuer buckets hold a bucket matching this payment
            // source.
            IssuerBucket bucketForPaymentSourceIfExist = IssuerUtils.getIssuerBucketForPaymentSourceIfExist(issuersBuckets,
                    paymentSource);
            if (bucketForPaymentSourceIfExist != null) {
                this.issuerId = bucketForPaymentSourceIfExist.getId();
            }
            this.nativeId = native_Id;
            if ( currentLocation != null) {
                // Coordinates go out as strings made by concatenation, so 30.25 becomes "30.25".
                // Without a location both stay null.
                this.latitude = currentLocation.getLatitude()+"";
                this.longitude = currentLocation.getLongitude() + "";
            }
            this.event = tabEventType.toString();
        } catch (Exception e){
            SdkLog.e(Log.getStackTraceString(e));
        }
    }
    @Override
    public TabEventResponse getResponse() throws IOException{
        HttpPost httpPost = new HttpPost(getRequestURI("/api/v4/tabs/device-logs/"));
        // Serializing this instance sends every field of the request, including key and
        // offers_token when they were set.
        String json = mGson.toJson(this, TabEventRequest.class);
        httpPost.setEntity(new StringEntity(json));

        readResponseDataAndStatusCode(mClient.post(httpPost));
        TabEventResponse tabEventResponse = new TabEventResponse();
        if (shouldTryToParseResponse()){
            try {
                tabEventResponse = mGson.fromJson(mResponseData, TabEventResponse.class);
                if (tabEventResponse == null) {
                    // mGson.fromJson can return null, e.g. for an empty response
                    tabEventResponse = new TabEventResponse();
                }
                // The raw body is stored next to the parsed fields.
                tabEventResponse.setResponseData(mResponseData);
            }catch (JsonSyntaxException ex){
                SdkLog.e(Log.getStackTraceString(ex));
                tabEventResponse.setErrorCode(1);
            }

        }
        // setErrorFromHttpResponse runs on every path, even after a parse error or when parsing
        // was skipped.
        setErrorFromHttpResponse(tabEventResponse);
        return tabEventResponse;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOffersToken(String offersToken) {
        this.offersToken = offersToken;
    }
}

/*
 * Describes a payment attached to a tab event: the authorisation code, the paid and additional
 * amounts, the payment source and a timestamp, with snake_case JSON keys. TabEventRequest fills
 * these fields only when it receives a non-empty auth code, so an event without one carries this
 * object with every field unset.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.google.gson.annotations.SerializedName;

public class
TabEventPaymentInfo {
    @SerializedName("auth_code")
    private String authCode;
    @SerializedName("payment_amount")
    private TabAmount paymentAmount;
    @SerializedName("additional_amount")
    private TabAmount additionalAmount;
    @SerializedName("payment_source")
    private TabEventPaymentSource paymentSource;
    /**
     * TabEventRequest sets this from DateUtils.getCurrentTimeAsTimeStamp when the request object
     * is built, not when it is sent.
     */
    private String timestamp;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public TabAmount getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(TabAmount paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public TabAmount getAdditionalAmount() {
        return additionalAmount;
    }

    public void setAdditionalAmount(TabAmount additionalAmount) {
        this.additionalAmount = additionalAmount;
    }

    public TabEventPaymentSource getPaymentSource() {
        return paymentSource;
    }

    public void setPaymentSource(TabEventPaymentSource paymentSource) {
        this.paymentSource = paymentSource;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

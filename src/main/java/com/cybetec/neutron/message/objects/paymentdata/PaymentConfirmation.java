package com.cybetec.neutron.message.objects.paymentdata;

import com.google.gson.annotations.SerializedName;

/**
 * The venue's receipt for a paid tab.
 */
public class PaymentConfirmation {
    @SerializedName("auth_code")
    private String authCode;

    public String getAuthCode() {
        return authCode;
    }
}

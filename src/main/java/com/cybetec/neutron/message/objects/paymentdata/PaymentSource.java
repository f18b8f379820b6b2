package com.cybetec.neutron.message.objects.paymentdata;

import com.google.gson.annotations.SerializedName;

/**
 * The visible part of a payment method: the card type's long name (e.g. "Visa") and the user's
 * nickname for it.
 */
public class PaymentSource {
    @SerializedName("type")
    public String type;

    @SerializedName("label")
    public String label;
}

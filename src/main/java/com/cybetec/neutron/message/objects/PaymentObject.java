package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;
import com.cybetec.neutron.message.objects.paymentdata.PaymentSource;

/**
 * A payment method: its plain description and its card data sealed for the venue.
 */
public class PaymentObject {
    @SerializedName("source")
    public PaymentSource source;

    @SerializedName("data")
    public EncryptedField data;

    public PaymentObject(PaymentSource source, EncryptedField data) {
        this.source = source;
        this.data = data;
    }
}

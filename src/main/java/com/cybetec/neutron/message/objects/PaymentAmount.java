/*
 * Both amounts are private and have no setters or constructor, so they are filled only by Gson
 * from the notification. equals delegates to Amount.equals, so a scale difference in either amount
 * makes two payments unequal.
 */
package com.cybetec.neutron.message.objects;

import com.google.gson.annotations.SerializedName;

/**
 * What a paid-tab notification reports as paid: the payment and the extra (tip) amount, as in
 * PayTabCommand.
 */
public class PaymentAmount {
    @SerializedName("payment_amount")
    private Amount paymentAmount;

    @SerializedName("additional_amount")
    private Amount additionalAmount;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, not instanceof, so a subclass is never equal to a PaymentAmount.
        if (o == null || getClass() != o.getClass()) return false;
        PaymentAmount that = (PaymentAmount) o;
        return (paymentAmount != null ? paymentAmount.equals(that.paymentAmount) : that.paymentAmount == null)
                && (additionalAmount != null ? additionalAmount.equals(that.additionalAmount) : that.additionalAmount == null);
    }

    @Override
    public int hashCode() {
        int result = paymentAmount != null ? paymentAmount.hashCode() : 0;
        return 31 * result + (additionalAmount != null ? additionalAmount.hashCode() : 0);
    }
}

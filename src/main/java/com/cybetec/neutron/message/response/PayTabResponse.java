package com.cybetec.neutron.message.response;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.paymentdata.PaymentConfirmation;

/**
 * {"pay_tab": {"response_code": 0, "payment_confirmation": {"auth_code": ...}}}. The inner code is
 * the payment's own result, apart from the outer code of the exchange.
 */
public class PayTabResponse extends ResponseDataAdapter {
    @SerializedName("pay_tab")
    public PayTabData payTabData;

    public static class PayTabData extends ResponseData {
        @SerializedName("payment_confirmation")
        public PaymentConfirmation paymentConfirmation;
    }
}

/*
 * Carries the request to open a new tab. The constructor fills one open_tab object with the
 * payment method, an encrypted loyalty field and a default tip, and Gson maps each of these to its
 * snake_case key.
 */
package com.cybetec.neutron.message.command;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.PaymentObject;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;

import java.math.BigDecimal;

public class OpenTabCommand implements Command {
    @SerializedName("open_tab")
    public OpenTabData openTab = new OpenTabData();

    public OpenTabCommand(PaymentObject paymentMethod, EncryptedField loyalty, BigDecimal defaultTip) {
        openTab.paymentMethod = paymentMethod;
        openTab.loyalty = loyalty;
        openTab.defaultTip = defaultTip;
    }

    public static class OpenTabData {
        @SerializedName("payment_method")
        public PaymentObject paymentMethod;

        @SerializedName("loyalty")
        public EncryptedField loyalty;

        /**
         * BigDecimal keeps the tip's exact decimal value instead of a binary floating-point
         * approximation.
         */
        @SerializedName("default_tip")
        public BigDecimal defaultTip;
    }
}

/*
 * Builds the pay_tab request for an existing tab. The constructor copies its six arguments into
 * one PaytabCommandData, which Gson writes under pay_tab. Each field takes the key named by its
 * annotation: the tab identifier, three amounts, the payment method and the encrypted loyalty
 * field.
 */
package com.cybetec.neutron.message.command;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.Amount;
import com.cybetec.neutron.message.objects.PaymentObject;
import com.cybetec.neutron.message.objects.TabIdentifier;
import com.cybetec.neutron.message.objects.paymentdata.EncryptedField;

public class PayTabCommand implements Command {
    @SerializedName("pay_tab")
    public PaytabCommandData payTabCommandData = new PaytabCommandData();

    /**
     * Three parameters share the Amount type, so the compiler cannot catch balanceDue,
     * paymentAmount and additionalAmount passed in the wrong order, and callers must keep this
     * sequence.
     */
    public PayTabCommand(TabIdentifier tabIdentifier, Amount balanceDue, Amount paymentAmount, Amount additionalAmount, PaymentObject paymentMethod, EncryptedField loyalty) {
        payTabCommandData.tabIdentifier = tabIdentifier;
        payTabCommandData.balanceDue = balanceDue;
        payTabCommandData.paymentAmount = paymentAmount;
        payTabCommandData.additionalAmount = additionalAmount;
        payTabCommandData.paymentMethod = paymentMethod;
        payTabCommandData.loyalty = loyalty;
    }

    public static class PaytabCommandData {
        @SerializedName("tab_identifier")
        public TabIdentifier tabIdentifier;

        @SerializedName("balance_due")
        public Amount balanceDue;

        @SerializedName("payment_amount")
        public Amount paymentAmount;

        @SerializedName("additional_amount")
        public Amount additionalAmount;

        @SerializedName("payment_method")
        public PaymentObject paymentMethod;

        @SerializedName("loyalty")
        public EncryptedField loyalty;
    }
}

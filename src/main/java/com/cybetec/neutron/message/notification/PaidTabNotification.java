/*
 * Holds a paid_tab notification. Gson fills the tab identifier, the user name, the payment amount
 * and the tab contents from their snake_case keys. equals and hashCode give value semantics over
 * all four fields.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.PaymentAmount;
import com.cybetec.neutron.message.objects.TabContents;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class PaidTabNotification {
    @SerializedName("tab_identifier")
    private TabIdentifier tabIdentifier;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("payment_amount")
    private PaymentAmount paymentAmount;

    @SerializedName("tab_contents")
    private TabContents tabContents;


    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PaidTabNotification that = (PaidTabNotification) o;

        // Fields are checked in a different order from the one hashCode uses. The order does not
        // change the result, only which mismatch returns first.
        if (paymentAmount != null ? !paymentAmount.equals(that.paymentAmount) : that.paymentAmount != null)
            return false;
        if (tabContents != null ? !tabContents.equals(that.tabContents) : that.tabContents != null)
            return false;
        if (tabIdentifier != null ? !tabIdentifier.equals(that.tabIdentifier) : that.tabIdentifier != null)
            return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds tab, user name, amount and contents in that order with factor 31. For example,
        // hashes 1, 0, 0, 0 give 31*31*31 = 29791.
        int result = tabIdentifier != null ? tabIdentifier.hashCode() : 0;
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (paymentAmount != null ? paymentAmount.hashCode() : 0);
        result = 31 * result + (tabContents != null ? tabContents.hashCode() : 0);
        return result;
    }

    //endregion
}

/*
 * Receives a closed_tab notification. Gson fills the tab identifier, a numeric reason code and a
 * reason message from their JSON keys, and equals and hashCode compare instances by those three
 * values.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class ClosedTabNotification {
    @SerializedName("tab_identifier")
    private TabIdentifier tabIdentifier;
    @SerializedName("reason_code")
    private Long reasonCode;
    @SerializedName("reason_message")
    private String reasonMessage;

    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClosedTabNotification that = (ClosedTabNotification) o;

        // Each of these checks treats two nulls as equal and a null against a non-null as
        // different.
        if (reasonCode != null ? !reasonCode.equals(that.reasonCode) : that.reasonCode != null)
            return false;
        if (reasonMessage != null ? !reasonMessage.equals(that.reasonMessage) : that.reasonMessage != null)
            return false;
        if (tabIdentifier != null ? !tabIdentifier.equals(that.tabIdentifier) : that.tabIdentifier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash starts from the reason code and folds in each later field by multiplying by 31.
        // For example, code 1 with message and tab null gives 31*(31*1) = 961.
        int result = reasonCode != null ? reasonCode.hashCode() : 0;
        result = 31 * result + (reasonMessage != null ? reasonMessage.hashCode() : 0);
        result = 31 * result + (tabIdentifier != null ? tabIdentifier.hashCode() : 0);
        return result;
    }
    //endregion
}

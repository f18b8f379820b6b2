/*
 * Holds an opened_tab notification that carries only the tab identifier, filled by Gson from
 * tab_identifier; equality and hash both defer to it.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class OpenedTabNotification {

    @SerializedName("tab_identifier")
    private TabIdentifier tabIdentifier;

    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpenedTabNotification that = (OpenedTabNotification) o;

        if (tabIdentifier != null ? !tabIdentifier.equals(that.tabIdentifier) : that.tabIdentifier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is just the identifier's hash, or 0 when it is null, so two empty notifications
        // are equal and hash alike.
        return tabIdentifier != null ? tabIdentifier.hashCode() : 0;
    }
    //endregion
}

/*
 * Holds an updated_tab notification that pairs a tab identifier with tab contents, both read by
 * Gson, and compares instances by those two values.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabContents;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class UpdatedTabNotification {
    @SerializedName("tab_contents")
    private TabContents tabContents;

    @SerializedName("tab_identifier")
    private TabIdentifier tabIdentifier;

    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdatedTabNotification that = (UpdatedTabNotification) o;

        // A null field equals only a null field in the other instance.
        if (tabContents != null ? !tabContents.equals(that.tabContents) : that.tabContents != null)
            return false;
        if (tabIdentifier != null ? !tabIdentifier.equals(that.tabIdentifier) : that.tabIdentifier != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 31*tab + contents, starting from the identifier even though equals checks
        // contents first. For example, tab hash 3 with contents null gives 93.
        int result = tabIdentifier != null ? tabIdentifier.hashCode() : 0;
        result = 31 * result + (tabContents != null ? tabContents.hashCode() : 0);
        return result;
    }

    //endregion
}

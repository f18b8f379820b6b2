/*
 * Holds a joined_tab notification that names the tab and the joining user's id, both read from
 * JSON by Gson, with value equality over the two fields.
 */
package com.cybetec.neutron.message.notification;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class JoinedTabNotification {

    @SerializedName("tab_identifier")
    private TabIdentifier tabIdentifier;
    @SerializedName("user_id")
    private String userId;

    //region hashcode + equals

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JoinedTabNotification that = (JoinedTabNotification) o;

        if (tabIdentifier != null ? !tabIdentifier.equals(that.tabIdentifier) : that.tabIdentifier != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31*tab + user. For example, tab hash 2 and user hash 5 give
        // 67, and both null gives 0.
        int result = tabIdentifier != null ? tabIdentifier.hashCode() : 0;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
    //endregion
}

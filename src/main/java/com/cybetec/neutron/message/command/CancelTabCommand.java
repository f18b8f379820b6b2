/*
 * Builds the request to cancel a tab, which Gson writes as a cancel_tab object that wraps the
 * given tab identifier under tab_identifier.
 */
package com.cybetec.neutron.message.command;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabIdentifier;

public class CancelTabCommand implements Command{
    @SerializedName("cancel_tab")
    public CancelTabCommandData cancelTabCommandData = new CancelTabCommandData();

    /**
     * Stores the reference without any check, so a null identifier is accepted.
     */
    public CancelTabCommand(TabIdentifier tabIdentifier) {
        cancelTabCommandData.tabIdentifier = tabIdentifier;
    }

    public class CancelTabCommandData {
        @SerializedName("tab_identifier")
        public TabIdentifier tabIdentifier;
    }
}

/*
 * Gson reads the open_tab block into OpenTabData, whose TabIdentifier names the tab the venue
 * returned; the outer code and message come from the base class.
 */
package com.cybetec.neutron.message.response;

import com.google.gson.annotations.SerializedName;
import com.cybetec.neutron.message.objects.TabIdentifier;

/**
 * {"open_tab": {"tab_identifier": {...}}}
 */
public class OpenTabResponse extends ResponseDataAdapter {
    @SerializedName("open_tab")
    public OpenTabData openTabData;

    public static class OpenTabData {
        @SerializedName("tab_identifier")
        public TabIdentifier tabIdentifier;
    }
}

/*
 * Wraps the card details of a tab event under the card_info key. TabEventRequest sends it as its
 * data object and leaves the card unset when no payment source is given.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import com.google.gson.annotations.SerializedName;

public class
TabEventDataInfo {
    @SerializedName("card_info")
    private TabEventCardInfo tabEventCardInfo;

    public TabEventCardInfo getTabEventCardInfo() {
        return tabEventCardInfo;
    }

    public void setTabEventCardInfo(TabEventCardInfo tabEventCardInfo) {
        this.tabEventCardInfo = tabEventCardInfo;
    }
}

package com.elvitro.tabbedoutsdk.capi.response.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Holds the tab that a tab query returned.
 */
public class TabDetailsResponse extends CapiResponse {

    private Tab tab;

    public Tab getTab() {
        return tab;
    }

    public void setTab(Tab tab) {
        this.tab = tab;
    }
}

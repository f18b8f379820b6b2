/*
 * Event value that holds a tab identifier and a venue id; only the tab identifier has a getter.
 */
package com.cybetec.neutron.events;

import com.cybetec.neutron.message.objects.TabIdentifier;

public class OpenedTab {
    private TabIdentifier tabIdentifier;

    private String venueId;

    public OpenedTab(TabIdentifier tabIdentifier, String venueId) {
        this.tabIdentifier = tabIdentifier;
        this.venueId = venueId;
    }

    public TabIdentifier getTabIdentifier() {
        return tabIdentifier;
    }
}

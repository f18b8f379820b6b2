/*
 * Base for the queued tab actions, holding the action type and venue id that every subclass sets
 * through this constructor.
 */
package com.elvitro.tabbedoutsdk.util.tab;

public class TabActionWrapper {

    private TabActionType mTabActionType;
    private long mVenueId;

    /**
     * Subclasses pass a fixed TabActionType, so the type always matches the concrete wrapper
     * class.
     */
    public TabActionWrapper(TabActionType tabActionType, long venueId) {
        mTabActionType = tabActionType;
        mVenueId = venueId;
    }

    public TabActionType getTabActionType() {
        return mTabActionType;
    }

    public long getVenueId() {
        return mVenueId;
    }
}

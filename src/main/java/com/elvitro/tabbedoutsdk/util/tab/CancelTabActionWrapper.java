/*
 * Holds the tab code and native id needed to cancel a tab at one venue, tagged with the CANCEL
 * action type. The Venue object itself is kept only when the Venue constructor is used.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.model.venue.Venue;

public class CancelTabActionWrapper extends TabActionWrapper {

    private String mTabCode;
    private String mTabNativeId;
    private Venue mVenue;

    /**
     * Leaves mVenue null, so getVenue returns null for wrappers built from a bare venue id.
     */
    public CancelTabActionWrapper(long venueId, String tabCode, String tabNativeId) {
        super(TabActionType.CANCEL, venueId);
        mTabCode = tabCode;
        mTabNativeId = tabNativeId;
    }

    /**
     * The base venue id is read from venue.getId(), so a null venue throws NullPointerException
     * here.
     */
    public CancelTabActionWrapper(Venue venue, String tabCode, String tabNativeId) {
        super(TabActionType.CANCEL, venue.getId());
        mVenue = venue;
        mTabCode = tabCode;
        mTabNativeId = tabNativeId;
    }

    public String getTabCode() {
        return mTabCode;
    }

    public String getTabNativeId() {
        return mTabNativeId;
    }

    public Venue getVenue() {
        return mVenue;
    }
}

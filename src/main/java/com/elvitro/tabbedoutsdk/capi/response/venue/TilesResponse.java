/*
 * A CapiResponse that carries four independent values: venues, open tabs, a venue future URL and a
 * banner finder. Each has a plain getter and setter. Nothing here links them or checks them, so
 * any of them may be null.
 */
package com.elvitro.tabbedoutsdk.capi.response.venue;

import com.elvitro.tabbedoutsdk.capi.BrandPresenceBannerUrlsFinder;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

import java.util.ArrayList;

/**
 * The dashboard tiles: nearby venues, the user's open tabs, the future URL of the nearby venues
 * and the marquee banners.
 */
public class TilesResponse extends CapiResponse {

    private ArrayList<Venue> venues;
    private ArrayList<Tab> openTabs;
    /**
     * Kept as a string, not a URI, so no parsing or checking happens here.
     */
    private String venueFutureUrl;
    /**
     * Stored and returned as is; this class never calls it.
     */
    private BrandPresenceBannerUrlsFinder brandPresenceBannerUrlsFinder;

    public ArrayList<Venue> getVenues() {
        return venues;
    }

    public void setVenues(ArrayList<Venue> venues) {
        this.venues = venues;
    }

    public ArrayList<Tab> getOpenTabs() {
        return openTabs;
    }

    public void setOpenTabs(ArrayList<Tab> openTabs) {
        this.openTabs = openTabs;
    }

    public String getVenueFutureUrl() {
        return venueFutureUrl;
    }

    public void setVenueFutureUrl(String venueFutureUrl) {
        this.venueFutureUrl = venueFutureUrl;
    }

    public BrandPresenceBannerUrlsFinder getBrandPresenceBannerUrlsFinder() {
        return brandPresenceBannerUrlsFinder;
    }

    public void setBrandPresenceBannerUrlsFinder(BrandPresenceBannerUrlsFinder brandPresenceBannerUrlsFinder) {
        this.brandPresenceBannerUrlsFinder = brandPresenceBannerUrlsFinder;
    }
}

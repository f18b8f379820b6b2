/*
 * Gson-mapped settings for the BLE feature: the annotated fields take their values from snake_case
 * JSON keys, and plain getters and setters expose them.
 */
package com.elvitro.tabbedoutsdk.model.features;

import com.google.gson.annotations.SerializedName;

public class BLEFeatureConfiguration {

    /**
     * Every timing value stays the raw String from the JSON, so callers must parse it into a
     * number of seconds themselves.
     */
    @SerializedName("interval_in_seconds")
    private String interval;

    /**
     * Without an annotation, Gson reads this array from a key named exactly uuids.
     */
    private String[] uuids;

    @SerializedName("wait_after_tab_in_seconds")
    private String waitAfterTab;

    @SerializedName("wait_after_single_venue_in_seconds")
    private String waitAfterSingleVenue;

    @SerializedName("wait_after_multiple_venues_in_seconds")
    private String waitAfterMultipleVenues;

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String[] getUuids() {
        return uuids;
    }

    public void setUuids(String[] uuids) {
        this.uuids = uuids;
    }

    public String getWaitAfterTab() {
        return waitAfterTab;
    }

    public void setWaitAfterTab(String waitAfterTab) {
        this.waitAfterTab = waitAfterTab;
    }

    public String getWaitAfterSingleVenue() {
        return waitAfterSingleVenue;
    }

    public void setWaitAfterSingleVenue(String waitAfterSingleVenue) {
        this.waitAfterSingleVenue = waitAfterSingleVenue;
    }

    public String getWaitAfterMultipleVenues() {
        return waitAfterMultipleVenues;
    }

    public void setWaitAfterMultipleVenues(String waitAfterMultipleVenues) {
        this.waitAfterMultipleVenues = waitAfterMultipleVenues;
    }
}

package com.elvitro.tabbedoutsdk.capi.models.beacon;

import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * A beacon the server knows: the venue it stands in, and how many sightings (frequency) within
 * how many seconds (timebox) make the user count as being there.
 */
public class RegisteredBeaconData extends BeaconData {

    private int frequency;
    private long timebox;
    private Venue venue;

    public int getFrequency() {
        return frequency;
    }

    public long getTimebox() {
        return timebox;
    }

    public Venue getVenue() {
        return venue;
    }
}

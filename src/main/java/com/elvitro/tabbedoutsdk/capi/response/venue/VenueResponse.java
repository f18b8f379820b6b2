/*
 * Adds one venue to the CapiResponse error fields, with a setter so code can fill it after a
 * request.
 */
package com.elvitro.tabbedoutsdk.capi.response.venue;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Holds the venue read from GET /api/v4/venues/&lt;id&gt;.
 */
public class VenueResponse extends CapiResponse {

    private Venue venue;

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}

package com.elvitro.tabbedoutsdk.capi.response.venue;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Holds the venue with its offers, the first result of GET /api/v4/venues/?id=.
 */
public class VenueOffersResponse extends CapiResponse {

    private Venue venue;

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}

package com.elvitro.tabbedoutsdk.capi.response.venue;

import com.elvitro.tabbedoutsdk.capi.response.PaginatedResponse;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * A page of venues from GET /api/v4/venues/; the headers carry the Location of a 202 future.
 */
public class VenuesListResponse extends PaginatedResponse<Venue> {
}

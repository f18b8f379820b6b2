package com.cybetec.neutron.message;

import com.google.gson.annotations.SerializedName;

/**
 * Where the server routes a message: the key service, or one venue ({"service": "venue",
 * "venue_id": ...}).
 */
public class BaseAddress {
    public static final BaseAddress KEYMASTER = new BaseAddress("keymaster", null);

    @SerializedName("service")
    private final String service;

    @SerializedName("venue_id")
    private final String venueId;

    private BaseAddress(String service, String venueId) {
        this.service = service;
        this.venueId = venueId;
    }

    public static BaseAddress withVenueId(String venueId) {
        return new BaseAddress("venue", venueId);
    }
}

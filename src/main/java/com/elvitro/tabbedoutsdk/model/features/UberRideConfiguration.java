package com.elvitro.tabbedoutsdk.model.features;

import com.google.gson.annotations.SerializedName;

/**
 * The "uber" block of the get-a-ride feature configuration.
 */
public class UberRideConfiguration {

    @SerializedName("client_id")
    private String clientId;

    public String getClientId() {
        return clientId;
    }
}

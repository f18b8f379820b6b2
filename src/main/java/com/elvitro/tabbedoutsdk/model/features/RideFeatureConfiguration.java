/*
 * Gson-mapped ride settings: the nested ride configuration is read from the JSON key held in the
 * public constant below, so other code can refer to the same key.
 */
package com.elvitro.tabbedoutsdk.model.features;

import com.google.gson.annotations.SerializedName;

public class RideFeatureConfiguration {

    public static final String UBER_CAPI_ID = "uber";

    @SerializedName(UBER_CAPI_ID)
    private UberRideConfiguration uberRideConfiguration;

    public UberRideConfiguration getUberRideConfiguration() {
        return uberRideConfiguration;
    }

    public void setUberRideConfiguration(UberRideConfiguration uberRideConfiguration) {
        this.uberRideConfiguration = uberRideConfiguration;
    }

}

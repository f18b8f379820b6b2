/*
 * Same wrapping as the BLE variant: copies the slug and active state from a plain Feature and
 * attaches a RideFeatureConfiguration, with the no-argument constructor private so the
 * two-argument one must be used.
 */
package com.elvitro.tabbedoutsdk.model.features;

import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;

public class RideFeature extends Feature {

    private RideFeatureConfiguration configuration;

    private RideFeature() {
        // hide to force use of custom constructor
    }

    public RideFeature(Feature feature, RideFeatureConfiguration configuration) {
        setSlug(feature.getSlug());
        setActive(feature.isActive());
        this.configuration = configuration;
    }

    public RideFeatureConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(RideFeatureConfiguration configuration) {
        this.configuration = configuration;
    }

}

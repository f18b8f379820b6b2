/*
 * Wraps a plain Feature as a BLE-specific one. It copies the slug and active flag into this
 * subclass and attaches a BLEFeatureConfiguration, and the private no-argument constructor leaves
 * the two-argument one as the only way in.
 */
package com.elvitro.tabbedoutsdk.model.features;

import com.elvitro.tabbedoutsdk.capi.models.feature.Feature;

public class BLEFeature extends Feature {

    private BLEFeatureConfiguration configuration;

    private BLEFeature() {
        // hide to force use of custom constructor
    }

    public BLEFeature(Feature feature, BLEFeatureConfiguration configuration) {
        setSlug(feature.getSlug());
        setActive(feature.isActive());
        this.configuration = configuration;
    }

    public BLEFeatureConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(BLEFeatureConfiguration configuration) {
        this.configuration = configuration;
    }

}

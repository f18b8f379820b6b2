package com.elvitro.tabbedoutsdk.capi.models.feature;

import com.elvitro.tabbedoutsdk.model.features.FeatureType;

/**
 * One item of GET /api/v4/features/: {slug, active, configuration}. The configuration is read by
 * the typed subclasses (BLEFeature, RideFeature).
 */
public class Feature {

    private String slug;
    private boolean active;
    private transient FeatureType featureType;

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public FeatureType getFeatureType() {
        return featureType;
    }

    public void setFeatureType(FeatureType featureType) {
        this.featureType = featureType;
    }
}

/*
 * Maps each known feature to the slug string it carries, and bySlug turns a slug back into its
 * constant.
 */
package com.elvitro.tabbedoutsdk.model.features;

public enum FeatureType {

    BLE_DISCOVERY("ble-discovery"),
    REWARDS("rewards"),
    SANDBOX("sandbox"),
    PROMOTIONS("promotions"),
    REFER_FRIEND("refer-a-friend"),
    MAPS("maps"),
    GET_A_RIDE("get-a-ride");

    private String slug;

    private FeatureType(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * Linear, case-sensitive scan over all constants; it returns null for an unknown or null slug,
     * since equals(null) is false.
     */
    public static FeatureType bySlug(String slug) {
        FeatureType result = null;

        for (FeatureType value : values()) {
            if (value.getSlug().equals(slug)) {
                result = value;
                break;
            }
        }

        return result;
    }

}

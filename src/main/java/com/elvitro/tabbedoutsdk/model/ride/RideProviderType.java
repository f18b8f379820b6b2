/*
 * Enumerates ride providers, each paired with a string id from getId.
 */
package com.elvitro.tabbedoutsdk.model.ride;

public enum RideProviderType {

    UBER("uber");

    private String id;

    RideProviderType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}

/*
 * Response carrying a list of registered beacon entries on top of the shared response base,
 * reached through a plain getter and setter.
 */
package com.elvitro.tabbedoutsdk.capi.response.beacon;

import com.elvitro.tabbedoutsdk.capi.models.beacon.RegisteredBeaconData;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

import java.util.List;

/**
 * Represents a response holding a list of registered beacons.
 */

public class BeaconsResponse extends CapiResponse {
    /**
     * Null unless assigned; nothing here creates an empty list.
     */
    private List<RegisteredBeaconData> beacons;

    public List<RegisteredBeaconData> getBeacons() {
        return beacons;
    }

    public void setBeacons(List<RegisteredBeaconData> beacons) {
        this.beacons = beacons;
    }
}

package com.elvitro.tabbedoutsdk.proximity.notification;

import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;

import java.util.Map;

import org.altbeacon.beacon.Beacon;

/**
 * Interface of strategy that decide how to serve same notification logic
 */
public interface NotificationStrategy {

    /**
     * Receives the current scan, keyed by beacon. BeaconsNotificationStrategy drops null and empty
     * maps before delegating.
     */
    void notification(Map<Beacon, BeaconDataPackage> beacons);
}

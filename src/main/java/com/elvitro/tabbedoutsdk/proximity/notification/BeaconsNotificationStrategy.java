/*
 * Combines the multiple-beacons and one-beacon strategies behind one entry point. A null or empty
 * map is ignored; otherwise an analytics event fires and both strategies run, multiple-beacons
 * first. Both share the same configuration, notification provider and storage. When the
 * multiple-beacons check notifies, it stamps a single-beacon notification time for each nearby
 * beacon, so the one-beacon check that follows reads those fresh times and normally skips them.
 */
package com.elvitro.tabbedoutsdk.proximity.notification;

import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;
import com.elvitro.tabbedoutsdk.proximity.BeaconsConfiguration;
import com.elvitro.tabbedoutsdk.proximity.BeaconsNotifications;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;

import java.util.Map;

import org.altbeacon.beacon.Beacon;

/**
 * Strategy class which decides how to serve beacon notification
 */
public class BeaconsNotificationStrategy implements NotificationStrategy {
    private OneBeaconNotificationStrategy mOneBeaconNotificationStrategy;
    private MultipleBeaconsNotificationStrategy mMultipleBeaconsNotificationStrategy;

    /**
     * Both sub-strategies get the same storage object, so timestamps written by one are read by
     * the other.
     */
    public BeaconsNotificationStrategy(BeaconsConfiguration beaconsConfiguration, BeaconsNotifications notificationsProvider, BeaconsNotificationsStrategyStorage strategyStorage) {
        mOneBeaconNotificationStrategy = new OneBeaconNotificationStrategy(beaconsConfiguration, notificationsProvider, strategyStorage);
        mMultipleBeaconsNotificationStrategy = new MultipleBeaconsNotificationStrategy(beaconsConfiguration, notificationsProvider, strategyStorage);
    }

    @Override
    public void notification(Map<Beacon, BeaconDataPackage> beacons) {
        // An empty or null scan result returns before the analytics event, so only non-empty scans
        // are counted.
        if (beacons == null || beacons.size() == 0) {
            return;
        }

        TOAnalytics.fireEvent("beacon.notification");
        
        // This order matters: running the multiple-beacons check first lets its single-beacon
        // timestamps suppress a one-beacon notification for the same beacons in this pass.
        getMultipleBeaconsNotificationStrategy().notification(beacons);
        getOneBeaconNotificationStrategy().notification(beacons);
    }

    public OneBeaconNotificationStrategy getOneBeaconNotificationStrategy() {
        return mOneBeaconNotificationStrategy;
    }

    public MultipleBeaconsNotificationStrategy getMultipleBeaconsNotificationStrategy() {
        return mMultipleBeaconsNotificationStrategy;
    }

}

package com.elvitro.tabbedoutsdk.proximity.notification;

import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconHistory;
import com.elvitro.tabbedoutsdk.proximity.BeaconsConfiguration;
import com.elvitro.tabbedoutsdk.proximity.BeaconsNotifications;
import com.elvitro.tabbedoutsdk.proximity.BeaconsUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;

/**
 * Strategy class which decides how to serve notification in case when few beacons in near
 */
public class MultipleBeaconsNotificationStrategy implements NotificationStrategy {
    private BeaconsConfiguration mBeaconsConfiguration;
    private BeaconsNotifications mBeaconNotifications;
    private BeaconsNotificationsStrategyStorage mStrategyStorage;

    public MultipleBeaconsNotificationStrategy(BeaconsConfiguration beaconsConfiguration, BeaconsNotifications notificationsProvider, BeaconsNotificationsStrategyStorage strategyStorage) {
        mBeaconsConfiguration = beaconsConfiguration;
        mBeaconNotifications = notificationsProvider;
        mStrategyStorage = strategyStorage;
    }

    @Override
    public void notification(Map<Beacon, BeaconDataPackage> beacons) {
        Long timeMultipleBeaconsSeen = getStrategyStorage().getLastTimeMultipleBeaconsNotification();
        // A null time means no multi-venue notification yet. Otherwise the configured wait, in
        // milliseconds, must have passed since the last one.
        if (timeMultipleBeaconsSeen == null || System.currentTimeMillis() - timeMultipleBeaconsSeen > getBeaconsConfiguration().getWaitingMultipleVenuePeriod()) {
            //can notify again if passed waiting multiple venues period
            Set<Beacon> nearBeacons = new HashSet<>();//do initialization every time because we don't need persistent object
            // Example: now 100000 and a 30000 ms check period give 70000. A beacon counts only if
            // its latest hit is after that.
            long checkTime = System.currentTimeMillis() - getBeaconsConfiguration().getCheckPeriodForMultipleBeacons();
            //search for close results in beacon history
            for (Beacon beacon : beacons.keySet()) {
                if (BeaconsUtils.isBeaconInValidVerificationCondition(beacons, beacon)) {
                    BeaconHistory history = beacons.get(beacon).getHistory();
                    if (history != null && history.getHitsCount() > 0) {
                        // Index hitsCount-1 is read as the most recent hit, so hitsCount must stay
                        // within the array length.
                        if (history.getHitsTime()[history.getHitsCount() - 1] > checkTime) {
                            nearBeacons.add(beacon);
                        }
                    }
                }
            }
            //we have more than one beacon in range
            if (nearBeacons.size() > 1) {
                // Stamping each beacon holds back single-venue notifications for them for the
                // whole waitingSingleVenuePeriod.
                for (Beacon beacon : nearBeacons) {
                    //set to storage last hits of beacons in verification range to prevent notification spam after this "multiple venues" notification
                    getStrategyStorage().setLastTimeSingleBeaconNotification(beacon, System.currentTimeMillis());
                }
                //set info about last multiple near beacons hit
                getStrategyStorage().setLastTimeMultipleBeaconsNotification(System.currentTimeMillis());
                //notify
                getBeaconNotifications().closeToMultipleVenuesNotification();
            }
        }
    }

    public BeaconsNotifications getBeaconNotifications() {
        return mBeaconNotifications;
    }

    public BeaconsNotificationsStrategyStorage getStrategyStorage() {
        return mStrategyStorage;
    }

    public BeaconsConfiguration getBeaconsConfiguration() {
        return mBeaconsConfiguration;
    }
}

package com.elvitro.tabbedoutsdk.proximity.notification;

import org.altbeacon.beacon.Beacon;

/**
 * Interface for storage info used to compute how to show notification if any
 */
public interface BeaconsNotificationsStrategyStorage {

    /**
     * A null result means nothing was recorded; callers treat it as "never", not as an error.
     */
    Long getLastTimeMultipleBeaconsNotification();

    void setLastTimeMultipleBeaconsNotification(Long time);

    Long getLastTimeSingleBeaconNotification(Beacon beacon);

    void setLastTimeSingleBeaconNotification(Beacon beacon, Long time);

    void setLastTimeTabClosed(Long venueId, Long time);

    Long getLastTimeTabClosed(Long venueId);

    Long getVenueByBeacon(Beacon beacon);

    void setVenueForBeacon(Beacon beacon, Long venueId);


}

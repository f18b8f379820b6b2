package com.elvitro.tabbedoutsdk.proximity;

import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Provider handed to BeaconsNotificationStrategy; register it before BeaconsController is
 * constructed.
 */
public interface BeaconsNotifications {

    // notification to TO for exactly one venue
    void closeToSpecificVenueNotification(Venue venue);

    // single notification for TO when more then one venue are close
    void closeToMultipleVenuesNotification();
}

/*
 * Picks at most one beacon per call and shows a notification for its venue. The beacon is the
 * first in the map's iteration order that passes verification, is past its cooldown, carries
 * registered data, and has at least frequency hits within the last timebox seconds. The venue is
 * then fetched asynchronously through a replaceable executor. The response handler records the
 * beacon's venue, checks the cooldown again, stamps the notification time and notifies. Storage
 * holds the per-beacon notification times, the beacon-to-venue ids and the per-venue tab-closed
 * times that the cooldown reads.
 */
package com.elvitro.tabbedoutsdk.proximity.notification;

import android.os.AsyncTask;

import com.elvitro.tabbedoutsdk.capi.models.beacon.BeaconData;
import com.elvitro.tabbedoutsdk.capi.models.beacon.RegisteredBeaconData;
import com.elvitro.tabbedoutsdk.capi.response.venue.VenueOffersResponse;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconHistory;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.proximity.BeaconsConfiguration;
import com.elvitro.tabbedoutsdk.proximity.BeaconsNotifications;
import com.elvitro.tabbedoutsdk.proximity.BeaconsUtils;
import com.elvitro.tabbedoutsdk.task.venue.VenueOffersTask;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;

/**
 * Strategy class which decides how to serve notification in case when one result is the best
 */
public class OneBeaconNotificationStrategy implements NotificationStrategy {
    private BeaconsConfiguration mBeaconsConfiguration;
    private BeaconsNotifications mBeaconNotifications;
    private BeaconsNotificationsStrategyStorage mStrategyStorage;

    /**
     * Default executor runs a VenueOffersTask for the single venue id; the setter can swap it for
     * another lookup that calls the handler itself.
     */
    private VenueOffersTask.Executor mVenueOffersTaskExecutor;

    public OneBeaconNotificationStrategy(BeaconsConfiguration beaconsConfiguration, BeaconsNotifications notificationsProvider, BeaconsNotificationsStrategyStorage strategyStorage) {
        mBeaconsConfiguration = beaconsConfiguration;
        mBeaconNotifications = notificationsProvider;

        mStrategyStorage = strategyStorage;

        mVenueOffersTaskExecutor = new VenueOffersTask.Executor() {
            @Override
            public void execute(Venue venue, VenueOffersTask.Handler handler) {
                VenueOffersTask task = new VenueOffersTask(SdkConfigController.getInstance().getAppContext());
                task.setResponseHandler(handler);
                Long[] venueIds = {venue.getId()};
                // Non-AsyncTask tasks are executed directly; AsyncTask instances go through the
                // New Relic instrumentation helper with the same venue id array.
                if (!(task instanceof AsyncTask)) {
                    task.execute(venueIds);
                } else {
                    AsyncTaskInstrumentation.execute((AsyncTask) task, venueIds);
                }
            }
        };
    }

    @Override
    public void notification(final Map<Beacon, BeaconDataPackage> beacons) {
        // The loop breaks on the first match, so only one beacon is acted on per call, chosen by
        // key-set iteration order.
        Beacon bestBeacon = null;
        for (Beacon beacon : beacons.keySet()) {
            if (BeaconsUtils.isBeaconInValidVerificationCondition(beacons, beacon) && shouldNotify(beacon)) {
                BeaconData data = beacons.get(beacon).getInformation();
                if (data != null && data instanceof RegisteredBeaconData) {
                    RegisteredBeaconData registeredBeacon = (RegisteredBeaconData) data;

                    BeaconHistory history = beacons.get(beacon).getHistory();
                    if (history != null) {
                        // This is a cheap reject: fewer total hits than the frequency can never
                        // give enough hits inside the timebox.
                        if (history.getHitsCount() < registeredBeacon.getFrequency()) {
                            continue;
                        } else {
                            // Example: frequency 3, timebox 10 means at least 3 recorded hit times
                            // newer than now minus 10000 ms are needed for this beacon to be
                            // chosen.
                            int hitsInTime = calculateHitsInTime(registeredBeacon, history);
                            if (hitsInTime >= registeredBeacon.getFrequency()) {
                                bestBeacon = beacon;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (bestBeacon != null) {
            // A final copy is needed so the anonymous handler can refer to the chosen beacon.
            final Beacon beacon = bestBeacon;

            VenueOffersTask.Handler responseHandler = new VenueOffersTask.Handler() {
                @Override
                public void handleResponse(VenueOffersResponse response) {
                    if (response == null || response.getVenue() == null) {
                        return;
                    }
                    // The venue id is stored before the cooldown check, so getLastClosedTab can
                    // later find this venue's tab-closed time even when this response does not
                    // notify.
                    getStrategyStorage().setVenueForBeacon(beacon, response.getVenue().getId());
                    //double check possibility to notify because task is async
                    if (shouldNotify(beacon)) {
                        // Stamping the time before notifying puts this beacon into cooldown for
                        // any later scans or responses.
                        getStrategyStorage().setLastTimeSingleBeaconNotification(beacon, System.currentTimeMillis());
                        getBeaconNotifications().closeToSpecificVenueNotification(response.getVenue());
                    }
                }
            };

            // bestBeacon is only set for entries whose information is RegisteredBeaconData, which
            // is what this cast relies on.
            getVenueOffersTaskExecutor().execute(((RegisteredBeaconData) beacons.get(beacon).getInformation()).getVenue(), responseHandler);
        }
    }

    /**
     * A missing time counts as 0, so the beacon passes unless the waiting period exceeds the
     * current epoch milliseconds. Example: a 60-minute waiting period with the last notification
     * 10 minutes ago means skip. If the venue's tab closed 5 minutes ago, after that notification,
     * and the after-close wait is 2 minutes, skip is cleared and it returns true.
     */
    private boolean shouldNotify(Beacon beacon) {
        Long lastNotificationTime = getStrategyStorage().getLastTimeSingleBeaconNotification(beacon);
        lastNotificationTime = lastNotificationTime == null ? 0L : lastNotificationTime;
        boolean skip = System.currentTimeMillis() - lastNotificationTime < getBeaconsConfiguration().getWaitingSingleVenuePeriod();

        Long lastClosedTab = getLastClosedTab(beacon);
        if (skip && lastClosedTab != null && lastClosedTab > lastNotificationTime
                && System.currentTimeMillis() - lastClosedTab > getBeaconsConfiguration().getWaitingAfterTabClosedPeriod()) {
            //a tab closed after the last notification allows to notify earlier
            skip = false;
        }
        return !skip;
    }

    /**
     * Returns null until a venue response has linked this beacon to a venue id.
     */
    private Long getLastClosedTab(Beacon beacon) {
        Long venueId = getStrategyStorage().getVenueByBeacon(beacon);
        if (venueId != null) {
            return getStrategyStorage().getLastTimeTabClosed(venueId);
        }
        return null;
    }

    /**
     * Counts hit times strictly newer than now minus the timebox converted from seconds, scanning
     * every element of the array.
     */
    private int calculateHitsInTime(RegisteredBeaconData data, BeaconHistory history) {
        int hitsInTime = 0;
        Long checkTime = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(data.getTimebox());
        for (Long time : history.getHitsTime()) {
            if (time > checkTime) {
                hitsInTime++;
            }
        }
        return hitsInTime;
    }

    public BeaconsNotifications getBeaconNotifications() {
        return mBeaconNotifications;
    }

    public BeaconsNotificationsStrategyStorage getStrategyStorage() {
        return mStrategyStorage;
    }

    public VenueOffersTask.Executor getVenueOffersTaskExecutor() {
        return mVenueOffersTaskExecutor;
    }

    public void setVenueOffersTaskExecutor(VenueOffersTask.Executor venueOffersTaskExecutor) {
        mVenueOffersTaskExecutor = venueOffersTaskExecutor;
    }

    public BeaconsConfiguration getBeaconsConfiguration() {
        return mBeaconsConfiguration;
    }
}

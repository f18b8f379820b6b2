package com.elvitro.tabbedoutsdk.proximity;

import java.util.concurrent.TimeUnit;

/**
 * All durations are milliseconds, built with TimeUnit so the source units stay readable.
 */
public class BeaconsConstants {

    // iBeacon-style layout used to parse the beacons
    public static final String BEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    // Limits the history list of hits kept per beacon
    public static final int MAXIMUM_HITS_PER_BEACON_IN_HISTORY = 10;

    // Default values used when the config file does not set them
    public static final String[] DEFAULT_UUIDS_LIST = {"19D5F76A-FD04-5AA3-B16E-E93277163AF6", "B9407F30-F5F8-466E-AFF9-25556B57FE6D"};
    /**
     * Together with the next constant this gives a 30-second cycle: 5 s of scanning, then 25 s of
     * waiting.
     */
    public static final long DEFAULT_SCAN_PERIOD = TimeUnit.SECONDS.toMillis(5);
    public static final long DEFAULT_BETWEEN_SCAN_PERIOD = TimeUnit.SECONDS.toMillis(25);

    // Beacons checking timings
    public static final long BEACONS_CHECKING_WAIT_TIME = TimeUnit.SECONDS.toMillis(10);
    // Matches the sum of the default scan and between scan periods
    public static final long BEACONS_CHECKING_PERIOD = TimeUnit.SECONDS.toMillis(30);
    /**
     * Thirty minutes, expressed in milliseconds like every other duration here.
     */
    public static final long BEACONS_EXPIRATION_TIME = TimeUnit.MINUTES.toMillis(30);

    // Notification management static vars
    public static final long BEACONS_TIME_BETWEEN_NOTIFICATION_MULTIPLE_VENUES = TimeUnit.HOURS.toMillis(12);
    public static final long BEACONS_TIME_BETWEEN_NOTIFICATION_SPECIFIC_VENUE = TimeUnit.HOURS.toMillis(12);
    public static final long BEACONS_TIME_BETWEEN_NOTIFICATIONS_CLOSED_TAB = TimeUnit.HOURS.toMillis(4);

    // Beacons Events Services
    public static final long BEACONS_CAPI_REQUEST_TIMOUT = TimeUnit.SECONDS.toMillis(15);
    public static final long BEACONS_CAPI_SO_TIMEOUT = TimeUnit.SECONDS.toMillis(15);
}

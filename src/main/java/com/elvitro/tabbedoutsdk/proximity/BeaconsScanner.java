/*
 * Scanning backend contract: AltBeacon range and bootstrap callbacks plus start and stop for a
 * list of UUIDs.
 */
package com.elvitro.tabbedoutsdk.proximity;

import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.startup.BootstrapNotifier;

public interface BeaconsScanner extends RangeNotifier, BootstrapNotifier {

    void startListening(String... uuids);
    void stopListening(String... uuids);

}

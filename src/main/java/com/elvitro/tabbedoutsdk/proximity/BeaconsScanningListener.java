/*
 * Callback through which a scanner reports a beacon in range; BeaconsController implements it.
 */
package com.elvitro.tabbedoutsdk.proximity;

import org.altbeacon.beacon.Beacon;

public interface BeaconsScanningListener {

    void beaconInRange(Beacon beacon);

}

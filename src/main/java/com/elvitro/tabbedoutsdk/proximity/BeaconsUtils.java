/*
 * Static helpers that turn scanned beacons into an identifier string, a request payload, and a
 * check for venue-linked server data.
 */
package com.elvitro.tabbedoutsdk.proximity;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.capi.models.beacon.BeaconData;
import com.elvitro.tabbedoutsdk.capi.models.beacon.RegisteredBeaconData;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.beacon.BeaconDataPackage;

import java.util.Map;
import java.util.Set;

import org.altbeacon.beacon.Beacon;

public final class BeaconsUtils {

    private BeaconsUtils() {}

    /**
     * Concatenates the hex forms of the three identifiers in order and throws if any of them is
     * null.
     */
    public static String beaconHash(Beacon beacon) {
        if(beacon.getId1() == null || beacon.getId2() == null || beacon.getId3() == null) {
            throw new IllegalArgumentException(SdkConfigController.getInstance().getAppContext().getString(R.string.beacons_identifiers_have_nulls));
        }
        return beacon.getId1().toHexString() + beacon.getId2().toHexString() + beacon.getId3().toHexString();
    }

    /**
     * The array is sized to the set, and its order follows the set's iteration order.
     */
    public static BeaconData[] createTOBeaconsArray(Set<Beacon> beacons) {
        BeaconData[] result = new BeaconData[beacons.size()];
        int pos = 0;
        for (Beacon b : beacons) {
            result[pos++] = new BeaconData(b);
        }
        return result;
    }

    /**
     * True only when the map holds information for the beacon and that information is
     * RegisteredBeaconData with a venue. UnknownBeaconData placeholders and missing entries give
     * false.
     */
    public static boolean isBeaconInValidVerificationCondition(Map<Beacon, BeaconDataPackage> beacons, Beacon beacon) {
        return beacons.get(beacon) != null &&
        beacons.get(beacon).getInformation() != null &&
        beacons.get(beacon).getInformation() != null &&
        beacons.get(beacon).getInformation() instanceof RegisteredBeaconData &&
        ((RegisteredBeaconData) beacons.get(beacon).getInformation()).getVenue() != null;
    }
}

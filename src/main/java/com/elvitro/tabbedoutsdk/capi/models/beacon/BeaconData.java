/*
 * Holds a beacon's three identifiers. The empty constructor leaves the defaults for
 * deserialization. The Beacon constructor takes the first id as text and the second and third as
 * ints.
 */
package com.elvitro.tabbedoutsdk.capi.models.beacon;

import org.altbeacon.beacon.Beacon;

/**
 * A beacon as reported to POST /api/v4/beacons/device-logs/: its uuid, major and minor.
 */
public class BeaconData {

    private String uuid;
    private int major;
    private int minor;

    public BeaconData() {
    }

    public BeaconData(Beacon beacon) {
        this.uuid = beacon.getId1().toString();
        this.major = beacon.getId2().toInt();
        this.minor = beacon.getId3().toInt();
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}

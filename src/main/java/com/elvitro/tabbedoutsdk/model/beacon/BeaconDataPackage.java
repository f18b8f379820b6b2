package com.elvitro.tabbedoutsdk.model.beacon;

import com.elvitro.tabbedoutsdk.capi.models.beacon.BeaconData;

/**
 * Represents the data model for the beacon data and communication with the backend
 * 
 */

public class BeaconDataPackage {

    /**
     * Both fields hold the caller's objects, not copies; changes made through either reference are
     * shared.
     */
    private BeaconData mInformation;

    private BeaconHistory mHistory;

    /**
     * Beacon Data Package Consturcter
     * 
     * @param historyPackage
     *            BeaconHistory containing the hit history and timetamp of the hit
     */
    public BeaconDataPackage(BeaconHistory historyPackage) {
        // Information stays null until setInformation is called, so getInformation may return
        // null.
        mHistory = historyPackage;
    }

    /**
     * Beacon Data Package Consturcter
     * 
     * @param informationPackage
     *            BeaconData containing the information of a beacon
     * @param historyPackage
     *            BeaconHistory containing the hit history and timetamp of the hit
     */
    public BeaconDataPackage(BeaconData informationPackage, BeaconHistory historyPackage) {
        // Either argument may be null; no check is made.
        mInformation = informationPackage;
        mHistory = historyPackage;
    }

    /**
     * Retrieves the information of a beacon
     * 
     * @return Returns a {@link BeaconData}
     */
    public BeaconData getInformation() {
        return mInformation;
    }

    /**
     * Sets the information of a beacon
     * 
     * @param informationPackage
     *            takes in a BeaconData object
     */
    public void setInformation(BeaconData informationPackage) {
        mInformation = informationPackage;
    }

    /**
     * Retrieves the hit history of a beacon
     * 
     * @return Returns a {@link BeaconHistory}
     */
    public BeaconHistory getHistory() {
        return mHistory;
    }

    /**
     * Set history of a beacon
     * 
     * @param history
     *            takes in a BeaconHistory
     */
    public void setHistory(BeaconHistory history) {
        mHistory = history;
    }
}

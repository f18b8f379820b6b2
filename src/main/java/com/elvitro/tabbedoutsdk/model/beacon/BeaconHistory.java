package com.elvitro.tabbedoutsdk.model.beacon;

/**
 * Represents the beacon's hit history
 * 
 */

public class BeaconHistory {

    private int mHitsCount;

    /**
     * Null until setHitsTime is called. Nothing ties its length to mHitsCount; the two are set
     * independently.
     */
    private long[] mHitsTime;

    /**
     * Returns hit history count
     * 
     * @return number of hits tracked
     */
    public int getHitsCount() {
        return mHitsCount;
    }

    /**
     * Sets hit history count
     * 
     * @param hitscount
     *            Takes in the number of hits being sent
     */
    public void setHitsCount(int hitscount) {
        mHitsCount = hitscount;
    }

    /**
     * Returns the time stamps of the hits on a beacon
     * 
     * @return long[]
     */
    public long[] getHitsTime() {
        return mHitsTime;
    }

    /**
     * set the time stamp for hits on a beacon
     * @param hitstime takes in a {@code long[]} with the time of all hits
     */
    public void setHitsTime(long hitstime[]) {
        // Stores the given array itself, so later writes to it by the caller are visible here.
        mHitsTime = hitstime;
    }
}

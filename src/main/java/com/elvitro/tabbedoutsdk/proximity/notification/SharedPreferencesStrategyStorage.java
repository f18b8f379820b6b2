/*
 * Keeps the strategy timestamps and the beacon-to-venue mapping in the app's default
 * SharedPreferences. Each key is the class name plus the Key constant name, followed by the beacon
 * hash or venue id when the value is per beacon or per venue. Time getters return 0 rather than
 * null when nothing is stored, so callers' null branches are not reached through this class. Only
 * getVenueByBeacon returns null when its key is missing.
 */
package com.elvitro.tabbedoutsdk.proximity.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvitro.tabbedoutsdk.proximity.BeaconsUtils;

import org.altbeacon.beacon.Beacon;

/**
 * Storage based on SharedPreferences
 */
public class SharedPreferencesStrategyStorage implements BeaconsNotificationsStrategyStorage {
    private SharedPreferences mSharedPreferences;

    public SharedPreferencesStrategyStorage(Context context) {
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Long getLastTimeMultipleBeaconsNotification() {
        // A missing value yields 0, which makes the elapsed time since the last notification huge,
        // so the multiple-beacons check treats it as allowed.
        return getSharedPreferences().getLong(getStorageKey(Key.MULTIPLE_BEACONS_LAST_HIT), 0);
    }

    @Override
    public Long getLastTimeSingleBeaconNotification(Beacon beacon) {
        return getSharedPreferences().getLong(getStorageKeyByBeacon(Key.SINGLE_BEACON_LAST_HIT, beacon), 0);
    }

    @Override
    public Long getLastTimeTabClosed(Long venueId) {
        return getSharedPreferences().getLong(getStorageKeyByVenue(Key.TAB_CLOSED, venueId), 0);
    }

    @Override
    public void setLastTimeSingleBeaconNotification(Beacon beacon, Long time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(getStorageKeyByBeacon(Key.SINGLE_BEACON_LAST_HIT, beacon), time);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so an
        // immediate read sees the new value.
        editor.apply();
    }

    @Override
    public void setLastTimeMultipleBeaconsNotification(Long time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(getStorageKey(Key.MULTIPLE_BEACONS_LAST_HIT), time);
        editor.apply();
    }

    @Override
    public void setLastTimeTabClosed(Long venueId, Long time) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(getStorageKeyByVenue(Key.TAB_CLOSED, venueId), time);
        editor.apply();
    }

    @Override
    public Long getVenueByBeacon(Beacon beacon) {
        // The contains check separates a missing mapping (null) from a stored venue id of 0.
        String key = getStorageKeyByBeacon(Key.BEACON_VENUE, beacon);
        if (!getSharedPreferences().contains(key)) {
            return null;
        }
        return getSharedPreferences().getLong(key, 0);
    }

    @Override
    public void setVenueForBeacon(Beacon beacon, Long venueId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(getStorageKeyByBeacon(Key.BEACON_VENUE, beacon), venueId);
        editor.apply();
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    private String getStorageKey(Key key) {
        // Enum concatenation uses the constant's name, so the key is the class name directly
        // followed by, for example, MULTIPLE_BEACONS_LAST_HIT, with no separator.
        return getClass().getName() + key;
    }

    private String getStorageKeyByBeacon(Key key, Beacon beacon) {
        // Beacons with the same BeaconsUtils.beaconHash share the same notification time and venue
        // entries.
        return getClass().getName() + key + BeaconsUtils.beaconHash(beacon);
    }

    private String getStorageKeyByVenue(Key key, Long venueId) {
        // For example, venue 42 gives a key ending in TAB_CLOSED42; a null venueId appends the
        // text "null".
        return getClass().getName() + key + venueId;
    }

    private enum Key {
        MULTIPLE_BEACONS_LAST_HIT, SINGLE_BEACON_LAST_HIT, BEACON_VENUE, TAB_CLOSED
    }

}

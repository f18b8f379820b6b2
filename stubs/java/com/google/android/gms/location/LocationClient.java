// Stand-in helper for play-services-location (no 8.x is served): the location client of a GoogleApiClient, reading
// locations from android.location.LocationManager instead of the Play services fused provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.LocalApiClient;

import java.util.HashMap;
import java.util.Map;

class LocationClient extends LocalApiClient {
    private LocationManager mLocationManager;
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    LocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        super(context, looper, callbacks);
    }

    @Override
    protected ConnectionResult onConnect() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return new ConnectionResult(mLocationManager != null ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE);
    }

    @Override
    protected void onDisconnect() {
        for (android.location.LocationListener forwarder : mListeners.values()) {
            mLocationManager.removeUpdates(forwarder);
        }
        mListeners.clear();
    }

    /** The newest last-known location of all enabled providers, or null. */
    Location getLastLocation() {
        Location last = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    /** A listener already registered is registered again with the new request. */
    void requestLocationUpdates(final LocationRequest request, final LocationListener listener) {
        android.location.LocationListener old = mListeners.remove(listener);
        if (old != null) {
            mLocationManager.removeUpdates(old);
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY ? Criteria.ACCURACY_FINE
                : Criteria.ACCURACY_COARSE);
        // Only the one best enabled provider for the wanted accuracy is used, not a mix of sources
        // as the Play services fused provider does; when no provider is enabled, the request is
        // dropped without an error and never delivers anything, even after a provider is turned on
        // later.
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            private long mLastDelivered;

            @Override
            public void onLocationChanged(Location location) {
                // Updates closer together than the fastest interval are dropped.
                long now = android.os.SystemClock.elapsedRealtime();
                if (mLastDelivered == 0 || now - mLastDelivered >= request.mFastestInterval) {
                    mLastDelivered = now;
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forwarder);
        mLocationManager.requestLocationUpdates(provider, request.mInterval, 0, forwarder, mLooper);
        // as the fused provider does, a new request gets the current location at once
        Location current = getLastLocation();
        if (current != null) {
            forwarder.onLocationChanged(current);
        }
    }
}

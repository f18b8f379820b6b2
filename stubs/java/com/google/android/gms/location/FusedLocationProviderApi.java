// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location: no 8.x is served;
// 15+ needs base 17 and androidx): the calls go to the location client of the given GoogleApiClient, which must have
// been built with LocationServices.API.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** zza(key) is GoogleApiClient.getClient(key) in play-services-base 8.4.0. */
    private static LocationClient client(GoogleApiClient client) {
        return client.zza(LocationServices.CLIENT_KEY);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client(client).requestLocationUpdates(request, listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return client(client).getLastLocation();
    }
}

// Stand-in for com.google.android.gms.location.LocationServices (play-services-location: no 8.x is served; 15+ needs
// base 17 and androidx): the location Api for GoogleApiClient and the fused location calls, answered from
// android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.LocalApiClient;

public final class LocationServices {
    static final Api.zzc<LocationClient> CLIENT_KEY = new Api.zzc<LocationClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("LocationServices.API",
            new LocalApiClient.Factory<LocationClient>() {
                @Override
                public LocationClient create(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
                    return new LocationClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}

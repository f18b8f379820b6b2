/*
 * Location helpers. One geocodes an address string to a bare latitude/longitude Location, one
 * returns the last location held by SdkConfigController, and one checks whether the secure
 * settings list any allowed location provider.
 */
package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.provider.Settings;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class LocationUtils {

    private static final String ERROR_GEOCODING_MESSAGE = "Error geocoding zip code...";

    /**
     * Takes only the first geocoder hit. No hit, or an I/O error from the geocoder, is logged and
     * returns null.
     */
    public static Location getLocationFromPostalCode(String addr, Context context) {
        Location loc = null;
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addresses = geocoder.getFromLocationName(addr, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // The Location has an empty provider name and carries only latitude and longitude.
                loc = new Location("");
                loc.setLatitude(address.getLatitude());
                loc.setLongitude(address.getLongitude());
            } else {
                SdkLog.e(ERROR_GEOCODING_MESSAGE);
            }
        } catch (IOException e) {
            SdkLog.e(ERROR_GEOCODING_MESSAGE);
        }
        return loc;
    }

    /**
     * The context is not used; the result is whatever location the config controller last stored.
     */
    public static Location getLocationFromBackupSources(Context context) {
        return SdkConfigController.getInstance().getLastLocation();
    }

    /**
     * False when the reference is null or its context has been collected. Otherwise true only if
     * the allowed-providers setting is a non-empty string.
     */
    public static boolean isLocationAllowed(WeakReference<? extends Context> weakReference) {
        boolean result = false;
        if (weakReference != null) {
            Context context = weakReference.get();
            if (context != null) {
                String locationProviders = Settings.Secure
                        .getString(context.getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                if (locationProviders != null && locationProviders.length() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }
}

// Stand-in for the Google Play services app on the device (Robolectric has none): a Robolectric shadow that reports
// it installed and current, so the served GoogleApiClient of play-services-base 8.4.0 goes on to connect its Apis
// (the in-process LocationServices.API and Plus.API of stubs/java). zzc is 8.4.0's GoogleApiAvailability base class.
// Named with instrumentedPackages=com.google.android.gms.common in src/test/resources/robolectric.properties.
package playservices;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.common.zzc")
public class ShadowGoogleApiAvailability {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return 0; // ConnectionResult.SUCCESS
    }
}

// Stand-in for com.google.android.gms.location.LocationListener (play-services-location: no 8.x is served; 15+ needs
// base 17 and androidx): told each new location of a FusedLocationApi request.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

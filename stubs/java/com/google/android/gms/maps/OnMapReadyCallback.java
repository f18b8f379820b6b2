// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps: no 8.x is served; 17+ needs base
// 17 and androidx).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps: no 8.x is served; 17+ needs base 17 and
// androidx): a camera move, worked out against the map view's size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition camera, Projection.Size size);
}

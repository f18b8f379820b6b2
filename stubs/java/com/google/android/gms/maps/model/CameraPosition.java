// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps: no 8.x is served; 17+ needs
// base 17 and androidx): where the map looks (its centre) and how far it is zoomed in.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

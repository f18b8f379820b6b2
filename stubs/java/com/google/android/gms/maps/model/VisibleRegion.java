// Stand-in for com.google.android.gms.maps.model.VisibleRegion (play-services-maps: no 8.x is served; 17+ needs base
// 17 and androidx): the part of the world the map view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}

// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps: no 8.x is served; 17+ needs base 17 and
// androidx): a marker on a GoogleMap; showing its info window is left to the map it belongs to.
package com.google.android.gms.maps.model;

public final class Marker {
    /** What a marker asks of its map. */
    public interface Host {
        void showInfoWindow(Marker marker);
    }

    private final String mId;
    private final Host mHost;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;

    public Marker(String id, MarkerOptions options, Host host) {
        mId = id;
        mHost = host;
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
        mHost.showInfoWindow(this);
    }
}

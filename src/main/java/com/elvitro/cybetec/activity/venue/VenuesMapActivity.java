/*
 * Full-screen map that shows every venue in the session data and fits the camera around them.
 * onCreate loads the layout, requests the map asynchronously and fires an analytics event.
 * onMapReady adds the markers and fits the camera only when the venue list is non-empty; otherwise
 * the camera stays where the map puts it by default.
 */
package com.elvitro.cybetec.activity.venue;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

public class VenuesMapActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Padding in pixels between the venue bounds and the map edges.
     */
    public static final int OFFSETS_FROM_EDGES = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venues_map);
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_venues_map);
        mapFragment.getMapAsync(this);
        TOAnalytics.fireEvent("screen.map");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        TOApplication application = (TOApplication) getApplication();
        // The non-empty check also guards builder.build(), which throws when no point has been
        // included.
        if (application.getSessionData().getVenues() != null && application.getSessionData().getVenues().size() > 0) {
            googleMap.setMyLocationEnabled(true);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Venue venue : application.getSessionData().getVenues()) {
                LatLng latLng = new LatLng(venue.getLatitude(), venue.getLongitude());
                builder.include(latLng);
                googleMap.addMarker(new MarkerOptions().title(venue.getName()).snippet(venue.getAddress()).position(latLng));
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), OFFSETS_FROM_EDGES));

        }
    }
}

// Stand-in for com.google.android.gms.maps.MapFragment (play-services-maps: no 8.x is served; 17+ needs base 17 and
// androidx): a fragment whose view is the plain map of GoogleMap; the map is handed to the callbacks once its view
// has been laid out.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {
    private GoogleMap mMap;
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        deliverMap();
        return mMap.getView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /** Calls back on the main thread, after the map view's first layout. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        if (mMap != null) {
            deliverMap();
        }
    }

    private void deliverMap() {
        final GoogleMap map = mMap;
        for (final OnMapReadyCallback callback : mPendingCallbacks) {
            // View.post runs after the view is attached, i.e. after its first layout pass.
            map.getView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        mPendingCallbacks.clear();
    }
}

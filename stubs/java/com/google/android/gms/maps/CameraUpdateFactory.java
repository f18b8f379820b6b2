// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps: no 8.x is served; 17+ needs base
// 17 and androidx).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only zoomTo, newLatLng, newLatLngZoom and newLatLngBounds(bounds, padding) exist in this stub.
 * The library's factory also offers zoomIn, zoomOut, zoomBy, scrollBy, newCameraPosition, and a
 * newLatLngBounds that takes an explicit width and height.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection.Size size) {
                return new CameraPosition(camera.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection.Size size) {
                return new CameraPosition(target, camera.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection.Size size) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    /** Centres the box and zooms as far in as keeps it inside the view less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition camera, Projection.Size size) {
                if (size.mWidth == 0 || size.mHeight == 0) {
                    throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
                }
                // World pixels at zoom 0.
                double west = Projection.x(bounds.southwest.longitude, 0, size.mDensity);
                double east = Projection.x(bounds.northeast.longitude, 0, size.mDensity);
                double north = Projection.y(bounds.northeast.latitude, 0, size.mDensity);
                double south = Projection.y(bounds.southwest.latitude, 0, size.mDensity);
                double zoomX = log2(Math.max(1, size.mWidth - 2 * padding) / Math.max(east - west, 1e-9));
                double zoomY = log2(Math.max(1, size.mHeight - 2 * padding) / Math.max(south - north, 1e-9));
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2, 0, size.mDensity),
                        Projection.longitude((west + east) / 2, 0, size.mDensity));
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}

// Stand-in for com.google.android.gms.maps.Projection (play-services-maps: no 8.x is served; 17+ needs base 17 and
// androidx): converts between the map view's pixels and degrees, in the Web Mercator projection with 256 dp tiles
// that Google Maps uses.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** The map view's size in pixels and its display density. */
    static final class Size {
        final int mWidth;
        final int mHeight;
        final float mDensity;

        Size(int width, int height, float density) {
            mWidth = width;
            mHeight = height;
            mDensity = density;
        }
    }

    private final CameraPosition mCamera;
    private final Size mSize;

    Projection(CameraPosition camera, Size size) {
        mCamera = camera;
        mSize = size;
    }

    /**
     * Only the bounds are filled in here; the public VisibleRegion also carries its four corner
     * points.
     */
    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreenLocation(new Point(0, mSize.mHeight));
        LatLng northeast = fromScreenLocation(new Point(mSize.mWidth, 0));
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    /**
     * Package-private in this stub, whereas the public Projection exposes both conversions to
     * apps.
     */
    Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude, mCamera.zoom, mSize.mDensity) - x(mCamera.target.longitude, mCamera.zoom, mSize.mDensity);
        double dy = y(point.latitude, mCamera.zoom, mSize.mDensity) - y(mCamera.target.latitude, mCamera.zoom, mSize.mDensity);
        return new Point((int) Math.round(mSize.mWidth / 2.0 + dx), (int) Math.round(mSize.mHeight / 2.0 + dy));
    }

    LatLng fromScreenLocation(Point point) {
        double x = x(mCamera.target.longitude, mCamera.zoom, mSize.mDensity) + point.x - mSize.mWidth / 2.0;
        double y = y(mCamera.target.latitude, mCamera.zoom, mSize.mDensity) + point.y - mSize.mHeight / 2.0;
        return new LatLng(latitude(y, mCamera.zoom, mSize.mDensity), longitude(x, mCamera.zoom, mSize.mDensity));
    }

    private static double worldSize(double zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    static double x(double longitude, double zoom, float density) {
        return (longitude / 360.0 + 0.5) * worldSize(zoom, density);
    }

    static double y(double latitude, double zoom, float density) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom, density);
    }

    static double longitude(double x, double zoom, float density) {
        return (x / worldSize(zoom, density) - 0.5) * 360.0;
    }

    static double latitude(double y, double zoom, float density) {
        return 90.0 - Math.toDegrees(2 * Math.atan(Math.exp((y / worldSize(zoom, density) - 0.5) * 2 * Math.PI)));
    }
}

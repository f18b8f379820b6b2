// Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps: no 8.x is served; 17+ needs base 17 and
// androidx): a map with no tiles. It keeps its markers and camera, draws each marker as a dot on a plain view, shows
// info windows over it and reports taps on markers and info windows; camera moves take effect at once.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final float MARKER_RADIUS_DP = 6f;
    private static final float TAP_SLOP_DP = 24f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final MapCanvas mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private int mNextMarkerId;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap(Context context) {
        mView = new MapCanvas(context);
    }

    View getView() {
        return mView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, this);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        mMarkers.clear();
        mView.invalidate();
    }

    /** Kept only: the plain map has no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Projection getProjection() {
        return new Projection(mCamera, size());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(mCamera, size());
        mCamera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)));
        placeInfoWindow();
        mView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** The plain map doesn't animate: the camera gets there at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /** The adapter's whole window, else its contents, else the title and snippet; nothing for a marker without title. */
    @Override
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = mInfoWindowAdapter != null ? mInfoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null) {
                if (marker.getTitle() == null) {
                    return;
                }
                TextView text = new TextView(mView.getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = dp(8);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mInfoWindowMarker = marker;
        mInfoWindow = window;
        // Unlike the public map, which draws an info window as a still image and reports only
        // clicks on the whole window, the view added here is live, so its clickable children take
        // their own taps.
        mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        placeInfoWindow();
    }

    private void hideInfoWindow() {
        if (mInfoWindow != null) {
            mView.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = null;
    }

    /** Puts the info window just above its marker. */
    private void placeInfoWindow() {
        if (mInfoWindow == null) {
            return;
        }
        mInfoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point point = getProjection().toScreenLocation(mInfoWindowMarker.getPosition());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mInfoWindow.getLayoutParams();
        params.leftMargin = point.x - mInfoWindow.getMeasuredWidth() / 2;
        params.topMargin = point.y - mInfoWindow.getMeasuredHeight() - dp(MARKER_RADIUS_DP);
        mInfoWindow.setLayoutParams(params);
    }

    /** A tap on a marker goes to the listener; unless it consumes it, the map centres the marker and shows its window. */
    private void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker tapped = null;
        int slop = dp(TAP_SLOP_DP);
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(point.x - x) <= slop && Math.abs(point.y - y) <= slop) {
                tapped = marker;
            }
        }
        if (tapped == null) {
            hideInfoWindow();
        } else if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(tapped)) {
            animateCamera(CameraUpdateFactory.newLatLng(tapped.getPosition()));
            tapped.showInfoWindow();
        }
    }

    private Projection.Size size() {
        return new Projection.Size(mView.getWidth(), mView.getHeight(), mView.getResources().getDisplayMetrics().density);
    }

    private int dp(float dp) {
        return Math.round(dp * mView.getResources().getDisplayMetrics().density);
    }

    private class MapCanvas extends FrameLayout {
        private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapCanvas(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
            mMarkerPaint.setColor(Color.rgb(0xEA, 0x43, 0x35));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Projection projection = getProjection();
            for (Marker marker : mMarkers) {
                Point point = projection.toScreenLocation(marker.getPosition());
                // Each marker is drawn as a plain dot of 6 dp radius, whereas the public map draws
                // the marker's icon, or a default pin when none is set.
                canvas.drawCircle(point.x, point.y, dp(MARKER_RADIUS_DP), mMarkerPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            placeInfoWindow();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onTap(event.getX(), event.getY());
            }
            return true;
        }
    }
}

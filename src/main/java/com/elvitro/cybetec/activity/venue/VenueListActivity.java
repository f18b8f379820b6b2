/*
 * Shows the venue list with an optional map above it that animates between hidden, a
 * one-third-screen split and full screen. onCreate reads optional latitude and longitude extras
 * and passes them into the list fragment's arguments, builds a fused-location client and requests
 * the map asynchronously. onResume shows the split map only while a custom location is set, and
 * onPause clears that location, so a later resume hides the map again. Each finished height
 * animation, and onMapReady, rebuilds the markers from the session venues in list order. The
 * marker at the list's first visible index is then centred with a pixel offset. Location updates
 * are only stored as the SDK's last location.
 */
package com.elvitro.cybetec.activity.venue;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;
import com.elvitro.cybetec.application.TOApplication;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.cybetec.fragment.venue.VenuesListFragment;
import com.elvitro.cybetec.inf.IntentConstants;
import com.elvitro.cybetec.preferences.InternalState;
import com.elvitro.tabbedoutsdk.adapter.AnimatorAdapter;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.elvitro.tabbedoutsdk.util.NavigationUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VenueListActivity extends InjectedBaseActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

  /**
   * Pixel distance that getOffset converts into degrees of latitude; the camera target is moved
   * that far north, so the focused marker sits about 80 pixels below the map centre.
   */
  public static final double OFFSETS_PIXELS = 80;
  /**
   * Zoom applied when the map has just been opened from the menu or the focused marker is outside
   * the visible region.
   */
  public static final float DEFAULT_ZOOM_LEVEL = 14;
  /**
   * Fused location updates arrive every 10 seconds, and never faster than every 3 seconds (next
   * line).
   */
  private final static int UPDATE_INTERVAL_MILLIS = 10000;
  private final static int UPDATE_INTERVAL_FASTEST_MILLIS = 3000;
  private VenuesListFragment mVenuesFragment;
  private MapFragment mMapFragment;
  private View mapView;
  private View mNavigationDrawer;
  private View mContentView;
  /**
   * Set to ANIMATING for the length of each height animation, which makes the SPLIT/FULL checks in
   * the click and menu handlers ignore taps until the animation ends.
   */
  private MapState mMapState = MapState.INVISIBLE;
  private GoogleMap mMap;
  /**
   * Target height in pixels from the last showMap call; 0 for INVISIBLE, which makes getOffset
   * return 0.
   */
  private int mapHeight;
  private TextView expandMoreMessage;
  private View expandMore;
  private View expandLess;
  private View expandCollapseMapView;
  private View mapMessage;
  private GoogleApiClient mGoogleApiClient;
  private MenuItem mMapMenuItem;
  private MenuItem mListMenuItem;
  private LocationRequest mLocationRequest;
  private boolean mShouldShowCardManagementScreen;
  /**
   * Set when the map is opened from the menu and cleared by moveFirstMarkerToCenter, which uses it
   * once to reset the zoom.
   */
  private boolean mMapBecameVisible = false;
  private UpsightBillboard mBillboard;
  private View discardButton;
  /**
   * Index into both the session venue list and mMapMarkers; the two line up because
   * populateVenuesOnMap adds one marker per venue in list order.
   */
  private int mFirstVisibleVenueIndex = 0;
  private List<Marker> mMapMarkers = new ArrayList<>();
  /**
   * Marker id to venue id, filled with the markers and read when an info window is tapped.
   */
  private Map<String, Long> mMarkerVenueMap = new HashMap<>();
  /**
   * Kept in step with the camera by the camera change listener, so re-centring keeps the user's
   * current zoom.
   */
  private float previousZoomLevel;
  /**
   * Boxed so that null means no custom location; one only counts when both values are non-null.
   */
  private Double mLatitude;
  private Double mLongitude;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // init left navigation drawer
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(false);
    mNavigationDrawer = mDrawerLayout.findViewById(R.id.left_drawer);

    // read the custom location from the intent extras
    if (getIntent().hasExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE") && getIntent().getExtras().get("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE") != null) {
      mLatitude = getIntent().getDoubleExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE", 0.0);
    }
    if (getIntent().hasExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE") && getIntent().getExtras().get("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE") != null) {
      mLongitude = getIntent().getDoubleExtra("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE", 0.0);
    }

    // force EULA
    boolean forceLogin = NavigationUtils.shouldForceUserToAcceptEula(this, InternalState.getLastVersionCodeWithAcceptedLicense(this));
    // Setup below still runs when the EULA screen is started.
    if (forceLogin) {
      navigateToEulaForResult(IntentConstants.REQUEST_TERMS_AND_CONDITIONS);
    }

    // connect to Google Play services
    mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();

    DisplayUtils.setActionBarTitle(this, getString(R.string.venue_details));

    // Load the content of the middle part of the screen
    mContentView = LayoutInflater.from(this).inflate(R.layout.activity_venues_list, null, false);

    // Index 0 places the content before the drawer view, the position DrawerLayout uses for its
    // main content.
    mDrawerLayout.addView(mContentView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_venues_map);
    // onMapReady arrives later; until then mMap is null and populateVenuesOnMap adds no markers.
    mMapFragment.getMapAsync(this);
    // Runs after the extras are read so the fragment arguments carry the custom location.
    updateVenueListsFragment();

    expandMoreMessage = (TextView) mContentView.findViewById(R.id.expandMoreMessage);
    expandMore = mContentView.findViewById(R.id.expandMore);
    expandLess = mContentView.findViewById(R.id.expandLess);
    expandLess.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mMapState == MapState.FULL) {
          showMoreOrLess(true);
          showMap(MapState.SPLIT);
        }
      }
    });
    mapView = mContentView.findViewById(R.id.map_view);
    expandCollapseMapView = mContentView.findViewById(R.id.expandCollapseMapView);
    // Toggles between SPLIT and FULL; taps while INVISIBLE or ANIMATING do nothing.
    expandCollapseMapView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mMapState == MapState.SPLIT) {
          showMoreOrLess(false);
          showMap(MapState.FULL);
        } else if (mMapState == MapState.FULL) {
          showMoreOrLess(true);
          showMap(MapState.SPLIT);
        }
      }
    });
    mapMessage = mContentView.findViewById(R.id.map_message);

    discardButton = mContentView.findViewById(R.id.button_discard);
    discardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hides only the message; the custom location is cleared later, in onPause.
        mapMessage.setVisibility(View.GONE);
      }
    });
  }

  /**
   * This method handles updating the arguments of the venue list fragment.
   */
  private void updateVenueListsFragment() {
    // Check for intent extras
    Bundle venueListArguments = new Bundle();
    // For example, latitude 30.2 with longitude null gives false, and no coordinates are put in
    // the bundle.
    boolean hasCustomLocation = mLongitude != null && mLatitude != null;
    venueListArguments.putBoolean("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_CUSTOM_LOCATION", hasCustomLocation);
    if (hasCustomLocation) {
      venueListArguments.putDouble("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE", mLatitude);
      venueListArguments.putDouble("com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE", mLongitude);
    }

    // load venue list
    mVenuesFragment = (VenuesListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_venue_list);
    if (mVenuesFragment != null) {
      // Merges into the fragment's existing arguments bundle; after clearCustomLocation this
      // overwrites the flag with false.
      mVenuesFragment.getArguments().putAll(venueListArguments);
      mVenuesFragment.setOnFirstVenueChanged(new VenuesListFragment.OnFirstVenueChanged() {
        @Override
        public void onFirstVenueChanged(Venue venue) {
          // Counts the venues before the one with the same id, e.g. the third venue in the session
          // list gives index 2.
          int venueIndex = 0;
          TOApplication application = (TOApplication) getApplication();
          for (Venue mapVenue : application.getSessionData().getVenues()) {
            if (mapVenue.getId() == venue.getId()) {
              break;
            } else {
              venueIndex++;
            }
          }

          mFirstVisibleVenueIndex = venueIndex;
          delayedMoveFirstMarkerToCenter();
        }
      });
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    SdkLog.i(getLocalClassName() + "Google Play Services disconnected...");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reconnects on every resume because onStop disconnects.
    if (!mGoogleApiClient.isConnected()) {
      mGoogleApiClient.connect();
    }

    // After onCreate with coordinates this shows the split map; onPause has cleared them by the
    // next resume, which then hides it.
    updateUIAccordingLocation();
    final UpsightBillboard.Handler handler = UpsightBillboardHandlers.forDefault(this);
    mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "app_open", handler);
    // Falls back to a second billboard scope when creation for the first returns null.
    if (mBillboard == null) {
      mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "screen_dashboard", handler);
    }
  }

  public void updateUIAccordingLocation() {
    if (hasCustomLocation()) {
      // Custom location: the list menu item is shown and the map item hidden; toggleMapListMenu
      // does nothing if the menu is not prepared yet.
      toggleMapListMenu(false);
      showMap(MapState.SPLIT);
      mapMessage.setVisibility(View.VISIBLE);
    } else {
      toggleMapListMenu(true);
      showMap(MapState.INVISIBLE);
      mapMessage.setVisibility(View.GONE);
    }
  }


  private boolean hasCustomLocation() {
    return !(mLatitude == null || mLongitude == null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clearing here means the custom-location map appears only on the first resume after the
    // activity is created.
    clearCustomLocation();
    if (mBillboard != null) {
      mBillboard.destroy();
    }
  }

  public void clearCustomLocation() {
    mLatitude = null;
    mLongitude = null;

    updateVenueListsFragment();
  }

  /**
   * Height in pixels from the display metrics: for a 1920-pixel-high display SPLIT gives 640, FULL
   * gives 1920, and INVISIBLE or ANIMATING give 0.
   */
  private int getMapHeight(MapState mapState) {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = 0;
    switch (mapState) {
      case ANIMATING:
        break;
      case INVISIBLE:
        break;
      case SPLIT:
        height = metrics.heightPixels / 3;
        break;
      case FULL:
        height = metrics.heightPixels;
        break;
    }
    return height;
  }

  private void showMoreOrLess(boolean less) {
    // true is the collapsed look used for split and hidden maps: the expand arrow and the full-map
    // prompt; false shows the collapse arrow for the full map.
    if (less) {
      expandMoreMessage.setText(getString(R.string.tap_for_full_map));
      expandMore.setVisibility(View.VISIBLE);
      expandLess.setVisibility(View.INVISIBLE);
    } else {
      expandMoreMessage.setText(getString(R.string.tap_for_split_map));
      expandMore.setVisibility(View.INVISIBLE);
      expandLess.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sets the map view's layout height to the target, then animates from its current measured
   * height to that target over 300 ms. Only when the animation ends does mMapState take the
   * requested value and the markers get rebuilt.
   */
  public void showMap(final MapState mapState) {
    if (mapState == MapState.INVISIBLE) {
      // hide arrows
      expandCollapseMapView.setVisibility(View.GONE);
      showMoreOrLess(true);
      TOAnalytics.fireEvent("screen.map");
    }

    mapHeight = getMapHeight(mapState);
    mMapState = MapState.ANIMATING;
    ViewGroup.LayoutParams params = mMapFragment.getView().getLayoutParams();
    params.height = mapHeight;
    // The target is set first; the first animation frame then puts the height back to the start
    // value and grows or shrinks it from there.
    mMapFragment.getView().setLayoutParams(params);
    ValueAnimator va = ValueAnimator.ofInt(mMapFragment.getView().getHeight(), mapHeight);
    va.setDuration(300);
    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Integer value = (Integer) animation.getAnimatedValue();
        // The view can be gone if the activity is torn down during the animation.
        if (mMapFragment != null && mMapFragment.getView() != null) {
          mMapFragment.getView().getLayoutParams().height = value;
          mMapFragment.getView().requestLayout();
        }
      }
    });
    va.addListener(new AnimatorAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mMapState = mapState;
        // Runs after every transition, including to INVISIBLE.
        populateVenuesOnMap();
      }
    });

    va.start();
  }

  @Override
  public void onStop() {
    if (mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }

    super.onStop();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    // A new request is made on each connection, with this activity as listener.
    mLocationRequest = LocationRequest.create();
    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    mLocationRequest.setInterval(UPDATE_INTERVAL_MILLIS);
    mLocationRequest.setFastestInterval(UPDATE_INTERVAL_FASTEST_MILLIS);
    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
  }

  @Override
  public void onLocationChanged(Location location) {
    // The passed location is ignored; updateLastLocation reads the fused last known location
    // instead.
    updateLastLocation();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    SdkLog.e(getLocalClassName() + "Google Play Services connection failed...");
  }

  private void updateLastLocation() {
    // Nothing is stored unless the client is connected, and a null last location is only logged.
    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

      if (mLastLocation == null) {
        SdkLog.i(getLocalClassName() + "Last known location NULL...");
      } else {
        SdkConfigController configController = SdkConfigController.getInstance();
        configController.setLastLocation(mLastLocation);
      }
    }
  }

  public void showCardManagementScreenIfNecessary() {
    // One-shot: the flag is cleared after navigating, so a second call does nothing.
    if (mShouldShowCardManagementScreen) {
      navigateToPaymentMethodsForResult(true, false, IntentConstants.REQUEST_CARD_MANAGEMENT, false, userHasOpenTabs());
      mShouldShowCardManagementScreen = false;
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Cached for toggleMapListMenu, which does nothing until this has run.
    mMapMenuItem = menu.findItem(R.id.menu_map);
    mListMenuItem = menu.findItem(R.id.menu_list);
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * true shows the map item and hides the list item; false does the opposite.
   */
  public void toggleMapListMenu(boolean toggleMap) {
    if (mMapMenuItem != null && mListMenuItem != null) {
      mMapMenuItem.setVisible(toggleMap);
      mListMenuItem.setVisible(!toggleMap);
    }
  }

  @Override
  public void onBackPressed() {
    if (mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
      mDrawerLayout.closeDrawer(mNavigationDrawer);
    } else {
      mDrawerLayout.openDrawer(mNavigationDrawer);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true for every item, including ids not handled below.
    switch (item.getItemId()) {
      case R.id.menu_search:
        // Search collapses a full map to split and leaves a hidden map hidden.
        if (mMapState == MapState.FULL) {
          toggleMapListMenu(false);
          showMap(MapState.SPLIT);
        }
        break;
      case R.id.menu_map:
        // The map opens only from INVISIBLE, so repeated taps during or after the animation do
        // nothing.
        if (mMapState == MapState.INVISIBLE) {
          // We set map became visible here, then use it in map move camera method.
          mMapBecameVisible = true;
          toggleMapListMenu(false);
          showMap(MapState.SPLIT);
          // show arrows
          expandCollapseMapView.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.menu_list:
        // The list item hides the map from any state, including mid-animation.
        toggleMapListMenu(true);
        // hide arrows
        expandCollapseMapView.setVisibility(View.GONE);
        showMap(MapState.INVISIBLE);
        break;
      case R.id.menu_drawer:
        if (mDrawerLayout.isDrawerOpen(mNavigationDrawer)) {
          mDrawerLayout.closeDrawer(mNavigationDrawer);
        } else {
          mDrawerLayout.openDrawer(mNavigationDrawer);
        }
        break;
    }
    return true;
  }

  /**
   * Removes all markers and re-adds one per session venue in list order, so marker i belongs to
   * venue i. If the stored index no longer fits, e.g. index 7 with 5 venues, it resets to 0 before
   * centring.
   */
  public void populateVenuesOnMap() {
    clearMap();
    TOApplication application = (TOApplication) getApplication();
    if (mMap != null && application.getSessionData().getVenues() != null && application.getSessionData().getVenues().size() > 0) {
      for (Venue venue : application.getSessionData().getVenues()) {
        LatLng latLng = new LatLng(venue.getLatitude(), venue.getLongitude());

        Marker marker = mMap.addMarker(new MarkerOptions().title(venue.getName()).snippet(venue.getAddress()).position(latLng));
        mMapMarkers.add(marker);
        mMarkerVenueMap.put(marker.getId(), venue.getId());
      }

      if (mMapMarkers.size() > 0 && mMapFragment != null && mMapFragment.getView() != null) {
        // index of the first list item may no longer exist
        if (mFirstVisibleVenueIndex > mMapMarkers.size() - 1) {
          mFirstVisibleVenueIndex = 0;
        }

        delayedMoveFirstMarkerToCenter();
      }
    }
  }

  private void clearMap() {

    if (mMap != null) {
      // Each clear also turns the my-location layer on.
      mMap.setMyLocationEnabled(true);
      mMap.clear();
    }

    mMarkerVenueMap.clear();
    mMapMarkers.clear();
  }

  /**
   * Scales the visible latitude span by OFFSETS_PIXELS over the target height: a span of 0.02
   * degrees with mapHeight 640 gives 0.02 * 80 / 640 = 0.0025 degrees.
   */
  private double getOffset() {
    VisibleRegion vr = mMap.getProjection().getVisibleRegion();
    LatLngBounds lb = vr.latLngBounds;
    double latDiff = lb.northeast.latitude - lb.southwest.latitude;

    if (mapHeight == 0) {
      return 0;
    }
    return latDiff * (OFFSETS_PIXELS / mapHeight);
  }

  private void delayedMoveFirstMarkerToCenter() {
    // delay moveMapToPin since this call can occur before the map fragment has been sized/shown in the UI thread.
    // NOTE: we are using the View.post method - not the handler
    mMapFragment.getView().post(new Runnable() {
      @Override
      public void run() {
        moveFirstMarkerToCenter();
      }
    });
  }

  private void moveFirstMarkerToCenter() {
    // Reads the marker at the first visible index.
    Marker firstMapMarker = mMapMarkers.get(mFirstVisibleVenueIndex);
    if (firstMapMarker != null) {

      VisibleRegion vr = mMap.getProjection().getVisibleRegion();
      LatLngBounds bounds = vr.latLngBounds;
      // Strict comparisons, so a marker exactly on the edge counts as outside.
      boolean firstMarkerIsWithinBounds = bounds.southwest.latitude < firstMapMarker.getPosition().latitude && firstMapMarker.getPosition().latitude < bounds.northeast.latitude;
      firstMarkerIsWithinBounds = firstMarkerIsWithinBounds && bounds.southwest.longitude < firstMapMarker.getPosition().longitude && firstMapMarker.getPosition().longitude < bounds.northeast.longitude;

      if (mMapBecameVisible || !firstMarkerIsWithinBounds) {
        mMapBecameVisible = false;
        previousZoomLevel = DEFAULT_ZOOM_LEVEL;
        // Zoom is set before centring so that getOffset below reads the projection at the new
        // zoom.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(previousZoomLevel));
        LatLng firstPosition = new LatLng(firstMapMarker.getPosition().latitude, firstMapMarker.getPosition().longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(firstPosition));
      }

      // Modify lat, lng position to offset the pin to the center
      LatLng position = new LatLng(firstMapMarker.getPosition().latitude + getOffset(), firstMapMarker.getPosition().longitude);
      // Animates to the offset position at the current zoom, which the camera listener has kept up
      // to date.
      mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, previousZoomLevel));
      firstMapMarker.showInfoWindow();
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Installs the info window adapter and click, marker and camera listeners, then adds the
    // markers.
    mMap = googleMap;
    mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      // Use default InfoWindow frame
      @Override
      public View getInfoWindow(Marker marker) {
        return null;
      }

      // Defines the contents of the InfoWindow
      @Override
      public View getInfoContents(Marker marker) {

        // Getting view from the layout file view_map_info
        return buildView(marker);
      }

      // Inflates a new view for each info window, filled with the marker's title and snippet.
      private View buildView(Marker marker) {
        // Setting the title for the InfoWindow
        View v = VenueListActivity.this.getLayoutInflater().inflate(R.layout.view_map_info, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(marker.getTitle());

        // Setting the snippet for the InfoWindow
        TextView snippet = (TextView) v.findViewById(R.id.snippet);
        snippet.setText(marker.getSnippet());

        return v;
      }
    });
    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
      @Override
      public void onInfoWindowClick(Marker marker) {
        TOAnalytics.fireEvent("screen.map.callout_tap");

        // Marker ids come from populateVenuesOnMap; the id is unboxed to a long here.
        long venueId = mMarkerVenueMap.get(marker.getId());
        TOApplication application = (TOApplication) getApplication();
        Venue venue = application.getSessionData().getVenue(venueId);
        // Opens the venue screen for a result with a fade transition.
        startActivityForResult(VenueActivity.create(VenueListActivity.this, venue), IntentConstants.REQUEST_VENUE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }
    });
    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(Marker marker) {
        // Marker order matches venue order, so the list scrolls to the same venue; returning true
        // skips the map's default marker-click handling.
        mFirstVisibleVenueIndex = mMapMarkers.indexOf(marker);
        mVenuesFragment.scrollTo(mFirstVisibleVenueIndex);
        delayedMoveFirstMarkerToCenter();

        return true;
      }
    });

    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      @Override
      public void onCameraChange(CameraPosition cameraPosition) {
        // Records every zoom change, including user gestures.
        previousZoomLevel = cameraPosition.zoom;
      }
    });
    populateVenuesOnMap();
  }

  private static enum MapState {
    ANIMATING, INVISIBLE, SPLIT, FULL
  }
}

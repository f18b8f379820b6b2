/*
 * Builds Uber deep links and display data for the get-a-ride feature. It reads the feature's
 * settings from FeatureController, and it reads strings, drawables and the package manager through
 * the application context held by SdkConfigController, so SdkConfigController.init must have run.
 * It keeps no state; every method looks these up on each call.
 */
package com.elvitro.tabbedoutsdk.controller.ride;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.elvitro.tabbedoutsdk.R;
import com.elvitro.tabbedoutsdk.controller.FeatureController;
import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.model.features.FeatureType;
import com.elvitro.tabbedoutsdk.model.features.RideFeature;
import com.elvitro.tabbedoutsdk.model.ride.RideProviderType;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Uber ride provider
 */
public class UberRideProvider implements RideProvider{

    @Override
    public String buildDeepLinkingURL(Venue venue) {
        // Returning early when inactive ensures that the feature and its Uber configuration are
        // non-null before getClientId is read below.
        if(!this.isActive()) return null;
        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        String url;
        RideFeature rideFeature = (RideFeature) FeatureController.getInstance()
                .getFeature(FeatureType.GET_A_RIDE.getSlug());

        String uberClientId = rideFeature.getConfiguration().getUberRideConfiguration().getClientId();

        // A null venue selects the link format that takes only the client ID; otherwise the
        // venue's coordinates and name are passed as well.
        if(venue == null){
            // Deep link without a destination
            url = applicationContext.getString(R.string.get_a_ride_uber_url_no_destination, uberClientId);
        } else {
            // Deep link with the venue as destination. The name is escaped so characters such as
            // & or # can't break the query; its spaces are kept as they are.
            url = applicationContext.getString(R.string.get_a_ride_uber_url, uberClientId, venue.getLatitude(),
                    venue.getLongitude(), Uri.encode(venue.getFriendlyName(), " "));
        }
        return url;
    }

    @Override
    public boolean isActive() {

        RideFeature rideFeature = (RideFeature) FeatureController.getInstance()
                .getFeature(FeatureType.GET_A_RIDE.getSlug());

        // All three conditions must hold: the feature exists, it is switched on, and it carries an
        // Uber configuration; if any one is missing, the provider is inactive.
        return rideFeature != null && rideFeature.isActive() && rideFeature.getConfiguration().getUberRideConfiguration() != null;
    }

    @Override
    public String name() {
        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        return applicationContext.getString(R.string.get_a_ride_uber_name);
    }

    @Override
    public Drawable icon() {
        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        return applicationContext.getResources().getDrawable(R.drawable.uber);
    }

    @Override
    public String promoText() {
        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        // The provider name is formatted into the promo string, so both come from resources and
        // follow the app's locale.
        return applicationContext.getString(R.string.get_a_ride_with, applicationContext
                .getString(R.string.get_a_ride_uber_name));
    }

    @Override
    public RideProviderType type() {
        return RideProviderType.UBER;
    }

    @Override
    public boolean isInstalledOnThePhone() {

        // Starts by assuming the app is installed; only a NameNotFoundException from the lookup
        // changes the answer to false.
        boolean isInstalled = true;

        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        PackageManager pm = applicationContext.getPackageManager();

        try {
            // The returned PackageInfo is unused; the call matters only for whether it throws.
            pm.getPackageInfo(this.packageName(), PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    @Override
    public String packageName() {
        Context applicationContext = SdkConfigController.getInstance().getAppContext();
        // The package name comes from a string resource, and isInstalledOnThePhone checks exactly
        // this name.
        return applicationContext.getResources().getString(R.string.get_a_ride_uber_package);
    }
}

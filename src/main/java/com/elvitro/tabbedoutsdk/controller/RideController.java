package com.elvitro.tabbedoutsdk.controller;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elvitro.tabbedoutsdk.controller.ride.RideProvider;
import com.elvitro.tabbedoutsdk.controller.ride.UberRideProvider;
import com.elvitro.tabbedoutsdk.fragment.ride.InstallRideProviderDialog;
import com.elvitro.tabbedoutsdk.model.ride.RideProviderType;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.MarketUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Ride controller class is responsible for: providers to display, open installing dialog, starting ride providers,
 * return provider name etc.
 *
 */
public final class RideController {

    private static final String INSTALL_RIDE_PROVIDER_DIALOG_TAG = "install_ride_provider_dialog";

    /**
     * Keyed by provider type; it holds only the providers registered in the constructor.
     */
    private Map<RideProviderType, RideProvider> providers;

    private RideController() {
        // The one built-in provider is registered here, so only its type can ever be resolved.
        registerProvider(new UberRideProvider());
    }

    private static class SingletonHolder {
        public static final RideController INSTANCE = new RideController();
    }

    public static RideController getInstance() {
        return RideController.SingletonHolder.INSTANCE;
    }



    // Provider private methods

    @Nullable
    private RideProviderType getProviderTypeByVenue(final Venue venue) {
        // Only the venue's first listed id is checked, e.g. {"b","a"} tries only "b"; it must
        // match a type id case-insensitively and be active, otherwise null is returned.
        RideProviderType type = null;
        String[] providers = venue.getRideProviders();
        if(providers != null
                && providers.length > 0
                && RideProviderType.values() != null
                && RideProviderType.values().length > 0) {

            String provider = providers[0];

            for(RideProviderType value : RideProviderType.values()) {
                if(value.getId().equalsIgnoreCase(provider) && isActiveProvider(value)) {
                    type = value;
                    break;
                }
            }
        }
        return type;
    }


    // Public Provider methods

    /**
     * Opens an application of the necessary ride provider.
     * Will open an installation dialog if a necessary app is not installed on the phone.
     *
     * @param rideProvider a type of the necessary ride provider
     * @param fragment     a parent Fragment which should host the installation dialog
     */
    public void openRideApplication(RideProvider rideProvider, Fragment fragment) {
        openRideApplicationWithDestination(rideProvider, fragment, null);
    }

    /**
     * Opens an application of the necessary ride provider and starts ride to the specified Venue.
     * Will open an installation dialog if a necessary app is not installed on the phone.
     *
     * @param rideProvider a type of the necessary ride provider
     * @param fragment     a parent Fragment which should host the installation dialog
     * @param venue        a Venue to navigate to
     */
    public void openRideApplicationWithDestination(RideProvider rideProvider,
                                                   Fragment fragment,
                                                   Venue venue) {
        // The URL is built before the install check; openRideApplication passes a null venue here.
        openApplication(fragment, rideProvider, rideProvider.buildDeepLinkingURL(venue));
    }

    private void openApplication(Fragment fragment, RideProvider rideProvider, String buildDeepLinkingURL) {
        // An installed app receives an ACTION_VIEW intent for the deep link; otherwise the install
        // dialog is shown instead.
        if(rideProvider.isInstalledOnThePhone()) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildDeepLinkingURL)));
        } else {
            openInstallDialog(fragment, rideProvider);
        }
    }

    private void openInstallDialog(final Fragment fragment, final RideProvider rideProvider) {
        InstallRideProviderDialog.Actions actionHandler = new InstallRideProviderDialog.Actions() {
            @Override
            public void onInstall() {
                MarketUtils.visitApplicationPage(fragment.getActivity(), rideProvider.packageName());
            }
        };
        InstallRideProviderDialog dialog = InstallRideProviderDialog.newInstance(
                rideProvider.name(),
                rideProvider.icon(),
                actionHandler);
        // The target fragment links the dialog to its host with request code 0; the tag names it
        // in the activity's fragment manager.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), INSTALL_RIDE_PROVIDER_DIALOG_TAG);

    }

    /**
     * Unknown, unregistered or inactive types all report false.
     */
    private boolean isActiveProvider(RideProviderType type) {
        return type != null
                && providers != null
                && providers.containsKey(type)
                && providers.get(type).isActive();
    }


    // Public Provider methods

    public interface ProviderLookupHandler {
        void handle(RideProvider rideProvider);
    }

    /**
     * Looks for a RideProvider which can be used to navigate for a following Venue.
     * Could find a ride provider which will deliver you to the Venue location.
     *
     * @param venue   a Venue to navigate to
     * @param handler a handler which will deliver you a RideProvider
     */
    public void findProvider(Venue venue, ProviderLookupHandler handler) {
        RideProviderType type = getProviderTypeByVenue(venue);
        // When no active provider matches, the handler is never called, so callers must not wait
        // on it.
        if(type != null && providers.containsKey(type) && isActiveProvider(type)) {
            handler.handle(providers.get(type));
        }
    }

    /**
     * Adds a ride provider to the map of available providers, keyed by its RideProviderType.
     *
     * @param rideProvider a new ride provider
     */
    private void registerProvider(UberRideProvider rideProvider) {
        // The map is created on first registration; a provider with an existing type replaces the
        // earlier one.
        if (providers == null) {
            providers = new HashMap<>();
        }
        providers.put(rideProvider.type(), rideProvider);
    }

}

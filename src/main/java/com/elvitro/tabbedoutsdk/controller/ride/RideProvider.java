package com.elvitro.tabbedoutsdk.controller.ride;

import android.graphics.drawable.Drawable;

import com.elvitro.tabbedoutsdk.model.ride.RideProviderType;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Interface to define what a ride provider should look like. It could be Uber or any other.
 */
public interface RideProvider {
    /**
     * In the shown implementation, a null venue gives a link without a destination, and an
     * inactive provider returns null.
     */
    String buildDeepLinkingURL(Venue venue);

    boolean isActive();

    String name();
    String promoText();
    Drawable icon();
    RideProviderType type();

    String packageName();
    boolean isInstalledOnThePhone();
}

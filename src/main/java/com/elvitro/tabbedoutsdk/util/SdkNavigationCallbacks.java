package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;

/**
 * This interface defines callbacks for navigation methods used within the Tabbed Out SDK.
 * The SDK module that implements this callback will be responsible for navigating to appropriate locations.
 */
public interface SdkNavigationCallbacks {

    /**
     * Navigate to the Payment Methods view
     *
     * @param showHeader   Whether the header should be visible in the next view
     * @param addToStack   Whether the new screen should be added to the navigation stack or replace the
     *                     current view.
     * @param showAddCard  Whether to allow the user to add any credit cards within the view
     * @param showSettings Whether to show any associated settings for the payment methods (i.e. previous payments and default)
     */
    void navigateToPaymentMethods(boolean showHeader, boolean addToStack, boolean showAddCard, boolean showSettings);

    /**
     * Navigate to the Payment Methods view and start it for a result
     *
     * @param showHeader   Whether the header should be visible in the next view
     * @param addToStack   Whether the new screen should be added to the navigation stack or replace the
     *                     current view.
     * @param requestCode  The request code to use starting for the result
     * @param showAddCard  Whether to allow the user to add any credit cards within the view
     * @param showSettings Whether to show any associated settings for the payment methods (i.e. previous payments and default)
     */
    void navigateToPaymentMethodsForResult(boolean showHeader, boolean addToStack, int requestCode, boolean showAddCard, boolean showSettings);

    /**
     * Navigate to the Payment Methods view and start it for a result
     *
     * @param showHeader          Whether the header should be visible in the next view
     * @param addToStack          Whether the new screen should be added to the navigation stack or replace the current view.
     * @param requestCode         The request code to use starting for the result
     * @param enabledPaymentTypes The payment types that can be chosen from
     * @param ignoreLocationData  Whether to ignore any location data
     * @param showAddCard         Whether to allow the user to add any credit cards within the view
     * @param timeoutTime         The timeout time for the view
     */
    void navigateToPaymentMethodsForResult(boolean showHeader, boolean addToStack, int requestCode, String[] enabledPaymentTypes, boolean ignoreLocationData, boolean showAddCard, long timeoutTime);

    /**
     * Navigate to the Add Card screen
     *
     * @param addToStack Whether the new screen should be added to the navigation stack or replace the
     *                   current view.
     */
    void navigateToAddCard(boolean addToStack);

    /**
     * Navigate to the Card Management Screen
     *
     * @param showHeader   Whether the header should be visible in the next view
     * @param addToStack   Whether the screen should be added to the back stack or replace the current screen
     */
    void navigateToCardManagement(boolean showHeader, boolean addToStack);

    /**
     * Navigate to the Edit Card Screen
     *
     * @param addToStack    Whether the screen should be added to the back stack or replace the current screen
     * @param paymentSource The specified payment source that will be used in the Edit Card Screen
     */
    void navigateToEditCard(boolean addToStack, PaymentSource paymentSource);
}

package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

/**
 * Definitions for interactions with tabs: opening, joining,
 * cancelling and paying a tab.
 */
public interface TabActions {

    /**
     * Used to initiate the payment of a tab, uses the specified venue, tab, payment source, payAmount,
     * and gratuityAmount to pay a tab
     *
     * @param venue            The specified venue associated with the tab that will be paid for
     * @param tab              The Tab that will be paid
     * @param paymentSource    The specified Payment Source used to pay for the tab
     * @param payAmount        The amount to pay
     * @param gratuityAmount   How much will be paid as a gratuity for this tab
     */
    void payTab(Venue venue, Tab tab, PaymentSource paymentSource, TabAmount payAmount, TabAmount gratuityAmount);

    /**
     * Used to initiate joining of a tab, uses the specified venue, tab code, and
     * payment source to represent the party that is being joined.
     *
     * @param venue         The specified venue associated with the tab code
     * @param tabCode       The tab that will be joined
     * @param paymentSource The specified Payment Source used to join the party
     */
    void joinTab(Venue venue, String tabCode, PaymentSource paymentSource);

    /**
     * Used to initiate opening of the tab, uses the specified venue, and
     * payment source used to represent the party that is being created
     *
     * @param venue         The specified venue associated with the tab code
     * @param paymentSource The specified Payment Source used to open the party
     */
    void openTab(Venue venue, PaymentSource paymentSource);

    /**
     * Used to cancel tab that is associated with a venue and a tab code
     * and the tab's native id
     *
     * @param venue     The specified venue associated with the tab code
     * @param tabCode   The unique identifier associated with this tab
     * @param tabNativeId The native id of the tab being cancelled
     */
    void cancelTab(Venue venue, String tabCode, String tabNativeId);
}

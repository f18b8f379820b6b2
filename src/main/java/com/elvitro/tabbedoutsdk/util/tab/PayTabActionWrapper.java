/*
 * Packs everything a deferred tab payment needs: the tab, the payment source, the amount to pay
 * and a separate tip, tagged with the PAY action type. Either a venue id or a full Venue can be
 * supplied.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

public class PayTabActionWrapper extends TabActionWrapper {

    private PaymentSource mPaymentSource;
    private Tab mTab;
    /**
     * The tip is kept apart from mAmountToBePaid; the Neutron path in TabActionUtils sends them as
     * two separate amounts.
     */
    private TabAmount mTip;
    private TabAmount mAmountToBePaid;
    private Venue mVenue;

    /**
     * Used when only the id is known; mVenue stays null, so getVenue returns null for these
     * wrappers.
     */
    public PayTabActionWrapper(long venueId, Tab tab, PaymentSource paymentSource, TabAmount amountToBePaid, TabAmount tip) {
        super(TabActionType.PAY, venueId);
        mTab = tab;
        mTip = tip;
        mPaymentSource = paymentSource;
        mAmountToBePaid = amountToBePaid;
    }

    /**
     * Keeps the Venue and also derives the base venue id from it, so both getVenue and getVenueId
     * are filled; venue must be non-null.
     */
    public PayTabActionWrapper(Venue venue, Tab tab, PaymentSource paymentSource, TabAmount amountToBePaid, TabAmount tip) {
        super(TabActionType.PAY, venue.getId());
        mVenue = venue;
        mTab = tab;
        mTip = tip;
        mPaymentSource = paymentSource;
        mAmountToBePaid = amountToBePaid;
    }

    public PaymentSource getPaymentSource() {
        return mPaymentSource;
    }

    public Tab getTab() {
        return mTab;
    }

    public TabAmount getAmountToBePaid() {
        return mAmountToBePaid;
    }

    public TabAmount getTip() {
        return mTip;
    }

    public Venue getVenue() {
        return mVenue;
    }
}

/*
 * Bundles a venue, the code of an existing tab and the payment source to join it with, tagged with
 * the JOIN action type so a consumer can branch on the base class's type.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

public class JoinTabActionWrapper extends TabActionWrapper {

    private PaymentSource mPaymentSource;
    private String mTabCode;
    private Venue mVenue;

    /**
     * Takes the venue id from venue, so venue must not be null; tabCode and paymentSource are
     * stored as given.
     */
    public JoinTabActionWrapper(Venue venue, String tabCode, PaymentSource paymentSource) {
        super(TabActionType.JOIN, venue.getId());
        mVenue = venue;
        mTabCode = tabCode;
        mPaymentSource = paymentSource;
    }

    public Venue getVenue() {
        return mVenue;
    }

    public String getTabCode() {
        return mTabCode;
    }

    public PaymentSource getPaymentSource() {
        return mPaymentSource;
    }
}

/*
 * Carries the venue and payment source for opening a new tab, tagged with the OPEN action type; no
 * tab code exists yet at this point.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.model.payment.PaymentSource;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

public class OpenTabActionWrapper extends TabActionWrapper {

    private PaymentSource mPaymentSource;
    private Venue mVenue;

    /**
     * venue must be non-null because its id is read for the base class.
     */
    public OpenTabActionWrapper(Venue venue, PaymentSource paymentSource) {
        super(TabActionType.OPEN, venue.getId());
        mVenue = venue;
        mPaymentSource = paymentSource;
    }

    public Venue getVenue() {
        return mVenue;
    }

    public PaymentSource getPaymentSource() {
        return mPaymentSource;
    }
}

/*
 * Response holding one referral object, read and written through a getter and setter; the field is
 * null until assigned.
 */
package com.elvitro.tabbedoutsdk.capi.response.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Referral;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Response object holding a single referral.
 */
public class ReferralResponse extends CapiResponse {

    private Referral referral;

    public Referral getReferral() {
        return referral;
    }

    public void setReferral(Referral referral) {
        this.referral = referral;
    }
}

/*
 * Adds a promotion to the error fields of CapiResponse. The setter lets code fill it as well as
 * JSON.
 */
package com.elvitro.tabbedoutsdk.capi.response.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.Promotion;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Holds the user's own refer-a-friend promotion.
 */
public class MyReferralCodeResponse extends CapiResponse {

    private Promotion promotion;

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }
}

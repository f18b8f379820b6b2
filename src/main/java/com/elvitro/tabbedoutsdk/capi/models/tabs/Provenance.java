/*
 * Records where a tab payment came from: a user id, a pos_initiated value kept as a string, and
 * the ids of related offers, each bound to a snake_case JSON key.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import com.google.gson.annotations.SerializedName;

public class Provenance {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("pos_initiated")
    private String posInitiated;

    @SerializedName("offer_ids")
    private String[] offerIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPosInitiated() {
        return posInitiated;
    }

    public void setPosInitiated(String posInitiated) {
        this.posInitiated = posInitiated;
    }

    /**
     * Returns the stored array itself; TabPaymentAmount treats any non-null array, even an empty
     * one, as marking a reward.
     */
    public String[] getOfferIds() {
        return offerIds;
    }

    public void setOfferIds(String[] offerIds) {
        this.offerIds = offerIds;
    }
}

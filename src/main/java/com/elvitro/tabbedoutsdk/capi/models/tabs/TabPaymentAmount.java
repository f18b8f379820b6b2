/*
 * Describes one payment on a tab: who paid, when, how much, any additional amount, a description
 * and its provenance. isAReward marks the payment as a reward whenever its provenance lists offer
 * ids.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TabPaymentAmount {

    /**
     * May be null; isAReward checks for that before reading the offer ids.
     */
    private Provenance provenance;
    @SerializedName(value = "user_id")
    private String userId;
    private Date timestamp;
    private TabAmount amount;
    private String description;

    /**
     * Bound to additional_amount and typed as a TabAmount, like amount.
     */
    @SerializedName(value = "additional_amount")
    private TabAmount additionalAmount;

    public Provenance getProvenance() {
        return provenance;
    }

    public void setProvenance(Provenance provenance) {
        this.provenance = provenance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public TabAmount getAmount() {
        return amount;
    }

    public void setAmount(TabAmount amount) {
        this.amount = amount;
    }

    /**
     * description has a getter but no setter in this class.
     */
    public String getDescription() {
        return description;
    }

    public TabAmount getAdditionalAmount() {
        return additionalAmount;
    }

    public void setAdditionalAmount(TabAmount additionalAmount) {
        this.additionalAmount = additionalAmount;
    }

    /**
     * An empty offer_ids array still counts, so a payment whose provenance has offer_ids [] is a
     * reward. Missing provenance or a missing offer_ids key gives false.
     */
    public boolean isAReward() {
        return provenance != null && provenance.getOfferIds() != null;
    }
}

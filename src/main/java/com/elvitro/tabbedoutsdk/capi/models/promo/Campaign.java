package com.elvitro.tabbedoutsdk.capi.models.promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The campaign a promotion belongs to; a cash reward campaign pays out money.
 */
public class Campaign implements Serializable {

    private static final String REWARD_TYPE_CASH = "cash";

    private String name;
    private String description;
    @SerializedName("reward_type")
    private String rewardType;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCashRewardCampaign() {
        return REWARD_TYPE_CASH.equalsIgnoreCase(rewardType);
    }
}

/*
 * Serializable promotion model whose fields map to JSON keys, several of them renamed through
 * SerializedName. Award, unlock and completion counts are kept as strings. Besides plain
 * accessors, getAsset finds an asset in the list by slug.
 */
package com.elvitro.tabbedoutsdk.capi.models.promo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization also writes the nested objects, so each referenced type must itself be
 * Serializable, as Rank and Reward are.
 */
public class Promotion implements Serializable{

    private String owner;

    private String code;

    /**
     * Kept as a String, like unlockCount and completionCount, so callers must parse it before
     * doing arithmetic.
     */
    @SerializedName("award_count")
    private String awardCount;

    @SerializedName("award_total")
    private AwardTotal awardTotal;

    private Campaign campaign;

    @SerializedName("unlock_count")
    private String unlockCount;

    @SerializedName("completion_count")
    private String completionCount;

    private Reward reward;

    private Rank rank;

    /**
     * getAsset iterates this list directly, so it must be set before that call.
     */
    private List<Asset> assets;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public String getUnlockCount() {
        return unlockCount;
    }

    public void setUnlockCount(String unlockCount) {
        this.unlockCount = unlockCount;
    }

    public String getCompletionCount() {
        return completionCount;
    }

    public void setCompletionCount(String completionCount) {
        this.completionCount = completionCount;
    }

    public Reward getReward() {
        return reward;
    }

    public void setReward(Reward reward) {
        this.reward = reward;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public Rank getRank() {
        return this.rank;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public String getAwardCount() {
        return awardCount;
    }

    public void setAwardCount(String awardCount) {
        this.awardCount = awardCount;
    }

    /**
     * Returns the first asset whose slug equals assetSlug, or null if none match. With slugs [a,
     * b, a], a request for a returns the first entry. assetSlug is the receiver of equals, so it
     * must not be null, while candidate slugs may be.
     */
    public Asset getAsset(String assetSlug) {
        Asset asset = null;
        for (Asset candidate : getAssets()) {
            if (assetSlug.equals(candidate.getSlug())) {
                asset = candidate;
                break;
            }
        }
        return asset;
    }
    public void setAwardTotal(AwardTotal awardTotal) {
        this.awardTotal = awardTotal;
    }

    public AwardTotal getAwardTotal() {
        return awardTotal;
    }

}

/*
 * Carries the card part of a tab event, namely the pan_hash value and whether the card is
 * preferred. Gson serializes it under card_info in TabEventDataInfo.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import com.google.gson.annotations.SerializedName;

public class
TabEventCardInfo {
    @SerializedName("pan_hash")
    private String panHash;
    private boolean preferred;

    public String getPanHash() {
        return panHash;
    }

    public void setPanHash(String panHash) {
        this.panHash = panHash;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }
}

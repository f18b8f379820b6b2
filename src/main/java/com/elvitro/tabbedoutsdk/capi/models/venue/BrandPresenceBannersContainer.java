/*
 * Serializable holder for three banner URL strings, set only through the constructor and read
 * through getters.
 */
package com.elvitro.tabbedoutsdk.capi.models.venue;

import java.io.Serializable;

public class BrandPresenceBannersContainer implements Serializable {
    /**
     * The empty defaults remain after the no-argument constructor; the three-argument one stores
     * its arguments as given, null included.
     */
    private String shareTabBannerUrl = "";
    private String openTabBannerUrl = "";
    private String joinTabBannerUrl = "";

    public BrandPresenceBannersContainer() {
    }

    public BrandPresenceBannersContainer(String shareTabBannerUrl, String openTabBannerUrl, String joinTabBannerUrl) {
        this.shareTabBannerUrl = shareTabBannerUrl;
        this.openTabBannerUrl = openTabBannerUrl;
        this.joinTabBannerUrl = joinTabBannerUrl;
    }

    public String getShareTabBannerUrl() {
        return shareTabBannerUrl;
    }

    public String getOpenTabBannerUrl() {
        return openTabBannerUrl;
    }

    public String getJoinTabBannerUrl() {
        return joinTabBannerUrl;
    }
}

package com.elvitro.tabbedoutsdk.capi.models.promo;

import java.io.Serializable;

/**
 * A shareable asset: its slug (e.g. share-tab, open-tab, join-tab) and the absolute URL of its content.
 */
public class Asset implements Serializable {

    private String slug;
    private String url;

    public String getSlug() {
        return slug;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Response holding one shared-content object, reached through a plain getter and setter; nothing
 * is checked, so null can be stored and returned.
 */
package com.elvitro.tabbedoutsdk.capi.response.promo;

import com.elvitro.tabbedoutsdk.capi.models.promo.SharedContent;
import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Response object holding shared content.
 */
public class SharedContentResponse extends CapiResponse {

    private SharedContent sharedContent;

    public SharedContent getSharedContent() {
        return sharedContent;
    }

    public void setSharedContent(SharedContent sharedContent) {
        this.sharedContent = sharedContent;
    }
}

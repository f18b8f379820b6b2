package com.elvitro.tabbedoutsdk.capi.response.tab;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply to a tab event; the raw body is kept so that it can be read again as a Tab.
 */
public class TabEventResponse extends CapiResponse {

    private transient String responseData;

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}

package com.elvitro.tabbedoutsdk.capi.response.ping;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

/**
 * Reply of POST /api/v4/ping/. The detail is "UPDATE_REQUIRED" when the app version must be updated.
 */
public class PingValidateResponse extends CapiResponse {

    private String detail;

    public String getDetail() {
        return detail;
    }
}

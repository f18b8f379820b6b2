/*
 * The same shape as PhoneNumberAuthResponse: the CapiResponse error fields plus the access_token
 * value.
 */
package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The access token granted by POST /api/v4/tokens/rave/.
 */
public class UserTokenResponse extends CapiResponse {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}

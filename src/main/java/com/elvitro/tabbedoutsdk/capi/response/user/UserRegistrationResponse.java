/*
 * Adds the account id to the CapiResponse error fields. It is read from the JSON key id and is 0
 * when absent.
 */
package com.elvitro.tabbedoutsdk.capi.response.user;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;
import com.google.gson.annotations.SerializedName;

/**
 * The account created (or updated) at /api/v4/users/rave/.
 */
public class UserRegistrationResponse extends CapiResponse {

    @SerializedName("id")
    private long accountId;

    public long getAccountId() {
        return accountId;
    }
}

package com.cybetec.neutron.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * {"enroll_client": {"signed_chain": <Base64 chain ending in this client's key>}}
 */
public class EnrollClientResponse extends ResponseDataAdapter {
    @SerializedName("enroll_client")
    public EnrollData enrollData;

    public static class EnrollData {
        @SerializedName("signed_chain")
        public String signedChain;
    }
}

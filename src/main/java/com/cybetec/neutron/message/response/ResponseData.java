package com.cybetec.neutron.message.response;

import com.google.gson.annotations.SerializedName;

/**
 * A result code (0 = ok) and its text. Both a whole response and the data blocks inside it carry
 * one.
 */
public class ResponseData {
    @SerializedName("response_code")
    public int responseCode;

    @SerializedName("response_message")
    public String responseMessage;
}

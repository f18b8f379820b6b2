package com.cybetec.neutron.message.response;

/**
 * Base of every "payload.response" object: {"response_code": 0, "response_message": "...", <data>}.
 * Exchange reads the outer code from here; each subclass adds its own data block.
 */
public abstract class ResponseDataAdapter extends ResponseData {

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ResponseData getResponseData() {
        return this;
    }
}

package com.elvitro.tabbedoutsdk.capi.response;

import com.google.gson.annotations.SerializedName;

import org.apache.http.Header;

/**
 * Base of every CAPI response: the error the server or the request reported, and the HTTP
 * headers a request keeps for polling a 202 future.
 */
public class CapiResponse {

    /**
     * 0 means no error; requests set the code mapped from the HTTP status.
     */
    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("error_message")
    private String errorMessage;

    private transient Header[] headers;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }
}

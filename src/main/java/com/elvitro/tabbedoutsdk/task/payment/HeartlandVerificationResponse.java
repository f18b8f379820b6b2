/*
 * Parses a JSON reply from card tokenization into one of two shapes: an error with code, message
 * and param, or a token with value, type, expiry and card number. The constructor picks the shape
 * by whether an "error" key is present and records the choice in mType, which isError reads back.
 * The setters fill the same fields without JSON. Parsing uses the opt* lookups, so missing keys
 * fall back to defaults instead of throwing.
 */
package com.elvitro.tabbedoutsdk.task.payment;

import com.elvitro.tabbedoutsdk.capi.response.CapiResponse;

import org.json.JSONObject;

public class HeartlandVerificationResponse extends CapiResponse {
    /**
     * Serves both as the JSON key that is checked and as the marker stored in mType.
     */
    public static final String TYPE_ERROR = "error";
    private static final String TYPE_TOKEN = "token";

    private String mType;

    private String mTokenValue;
    private String mTokenExpire;
    private String mTokenType;
    private String mCardNumber;

    private String mCode;
    private String mMessage;
    private String mParam;

    public HeartlandVerificationResponse() {
        //EMPTY BODY
    }

    /**
     * A null object leaves every field, mType included, null, so isError returns false. The branch
     * depends only on the key being present. For example, {"error":"x"} has no nested object, so
     * code, message and param stay null while mType still becomes error.
     */
    public HeartlandVerificationResponse(JSONObject jsonObject) {

        if (jsonObject != null) {
            if (jsonObject.has(TYPE_ERROR)) {
                JSONObject errorObject = jsonObject.optJSONObject(TYPE_ERROR);
                if (errorObject != null) {
                    mCode = errorObject.optString("code");
                    mMessage = errorObject.optString("message");
                    mParam = errorObject.optString("param");
                }
                mType = TYPE_ERROR;
            } else {
                mTokenValue = jsonObject.optString("token_value");
                mTokenType = jsonObject.optString("token_type");
                mTokenExpire = jsonObject.optString("token_expire");
                // The card block is optional; without a nested object mCardNumber stays null.
                JSONObject cardObject = jsonObject.optJSONObject("card");
                if (cardObject != null) {
                    mCardNumber = cardObject.optString("number");
                }
                mType = TYPE_TOKEN;
            }
        }
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public String getTokenValue() {
        return mTokenValue;
    }

    public void setTokenValue(String tokenValue) {
        mTokenValue = tokenValue;
    }

    public String getTokenExpire() {
        return mTokenExpire;
    }

    public void setTokenExpire(String tokenExpire) {
        mTokenExpire = tokenExpire;
    }

    public String getTokenType() {
        return mTokenType;
    }

    public void setTokenType(String tokenType) {
        mTokenType = tokenType;
    }

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        mCardNumber = cardNumber;
    }

    /**
     * The constant comes first, so a null type yields false instead of throwing.
     */
    public boolean isError() {
        return TYPE_ERROR.equals(getType());
    }
}

package com.elvitro.tabbedoutsdk.task.payment;

/**
 * The HeartlandVerificationKeys class defines constants for the key values used to parse the JSON returned by the
 * Heartland verification service API.
 */
class HeartlandVerificationKeys {
    /**
     * Request field names: the first four go inside the nested card object, while OBJECT and
     * TOKEN_TYPE go on the outer body with their VALUE constants.
     */
    public static final String CARD_NUMBER = "number";
    public static final String CVC = "cvc";
    public static final String EXP_MONTH = "exp_month";
    public static final String EXP_YEAR = "exp_year";
    public static final String CARD = "card";
    public static final String TOKEN_TYPE = "token_type";
    public static final String OBJECT = "object";
    public static final String OBJECT_VALUE = "token";
    public static final String TOKEN_TYPE_VALUE = "supt";
    /**
     * These are names read from the response; ERROR is also set as the code when the body cannot
     * be parsed.
     */
    public static final String TOKEN_VALUE = "token_value";
    public static final String TOKEN_EXPIRE = "token_expire";
    public static final String ERROR = "error";
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MESSAGE = "message";
    public static final String ERROR_PARAM = "param";

    /**
     * default constructor
     */
    private HeartlandVerificationKeys() {
        //DO NOT USE
    }
}

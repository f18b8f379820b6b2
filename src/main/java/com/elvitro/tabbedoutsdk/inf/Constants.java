/*
 * Holds the fixed strings and numbers the SDK shares: HTTP header names and values, hostnames and
 * ports for the backend environments, and error codes. Nothing here runs or changes state, so
 * other code simply reads these fields.
 */
package com.elvitro.tabbedoutsdk.inf;

/**
 * Class to hold all the constants.
 * 
 */
public class Constants {

    public static final String HEADER_APP_CLIENT_VERSION_NAME = "TO_CLIENT_VERSION";
    public static final String HEADER_APP_CLIENT_VERSION_VALUE = "Android";
    /**
     * The value ends in a space, so appending a token directly gives the scheme, a space, then the
     * token.
     */
    public static final String HEADER_BEARER = "Bearer ";
    public static final String HEADER_PEER_ID_VALUE = "TO_CLIENTID";
    public static final String HEADER_CONTENT_TYPE_NAME = "Content-Type";
    public static final String HEADER_CONTENT_JSON_VALUE_NAME = "application/json";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_CORRELATION_ID = "X-Correlation-Id";
    public static final String HEADER_UDID = "UDID";
    public static final String HEADER_CLIENT_ID = "CLIENT_ID";
    public static final String HEADER_CLIENT_SECRET = "CLIENT_SECRET";
    public static String HEADER_BUILD_COOKIE_NAME = "TO_BUILD_COOKIE";
    public static String HEADER_BUILD_COOKIE_VALUE = "NORMAL";
    /**
     * Each environment has its own hostname constant, so choosing the environment means picking
     * the matching field.
     */
    public static final String DEV_MIS_HOSTNAME = "dev.mis.service.example";
    public static final String QA_MIS_HOSTNAME = "qa.mis.service.example";
    public static final String DEV_MRD_HOST = "dev.mrd.service.example";
    public static final int DEV_MRD_PORT = 0;
    public static final String QA_MRD_HOST = "qa.mrd.service.example";
    public static final int QA_MRD_PORT = 5678;

    public static final String SANDBOX_HOSTNAME = "sandbox-capi.service.example";

    /**
     * These error codes are plain strings, so any check against them must match case and spelling
     * exactly.
     */
    public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
    public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";
    public static final String BAD_SSO_RESPONSE = "BAD_SSO_RESPONSE";
    public static final String USERNAME_TAKEN = "USERNAME_TAKEN";
}

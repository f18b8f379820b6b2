/*
 * String constants for talking to the API: scheme names, query parameter names, endpoint paths,
 * header names and values, and split algorithm names. The endpoint paths are written out in full,
 * each under the /api/v4/ prefix and each ending in a slash.
 */
package com.elvitro.tabbedoutsdk.capi.request;

/**
 * Holds the URLs to make requests to the CAPI.
 */
public class CapiRequestUrl {
    // URL Parameters
    public static final String PROTOCOL_HTTP = "http";
    /**
     * Because "https" begins with "http", a test for plain HTTP must first rule out HTTPS, as
     * CapiRequest.getModifiedUrl does.
     */
    public static final String PROTOCOL_HTTPS = "https";

    public static final String ENCODING_TYPE_UTF8 = "UTF-8";

    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_SEARCH_STRING = "q";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_PRESENT = "present";
    public static final String PARAM_FUTURE = "future";
    public static final String PARAM_OFFERS = "offers";
    public static final String PARAM_ACTIVE = "active";
    public static final String PARAM_ONLINE = "online";
    /**
     * Begins with '&' and carries three flags with no values, so it only fits after a query
     * already opened with '?', as in "?id=7&present&future&offers".
     */
    public static final String PARAM_PRESENT_FUTURE_OFFERS = "&present&future&offers";
    /**
     * These begin with '?', so each can only open a query string.
     */
    public static final String PARAM_ID_FIRST = "?id";
    public static final String PARAM_FUTURE_FIRST = "?future";

    /**
     * Every endpoint path begins with the same /api/v4/ prefix that CAPI_PREFIX holds, rather than
     * being built from it.
     */
    public static final String REQUEST_URL_USERS = "/api/v4/users/";
    public static final String REQUEST_URL_VENUES = "/api/v4/venues/";
    public static final String REQUEST_URL_TABS = "/api/v4/tabs/";
    public static final String REQUEST_URL_USERS_CURRENT = "/api/v4/users/current/";
    public static final String REQUEST_URL_TOKENS = "/api/v4/tokens/";
    public static final String REQUEST_URL_REWARDS_PROGRESS = "/api/v4/rewards/progress/";
    public static final String REQUEST_URL_REWARDS = "/api/v4/rewards/";
    public static final String REQUEST_URL_PROMOTIONS = "/api/v4/promotions/";
    public static final String REQUEST_URL_PROMOTIONS_REFERRALS = "/api/v4/promotions/referrals/";
    public static final String REQUEST_URL_PASSWORD_RESETS = "/api/v4/password-resets/";
    public static final String REQUEST_URL_ISSUERS = "/api/v4/payments/issuers/";
    public static final String REQUEST_URL_TOKENS_RAVE = "/api/v4/tokens/rave/";
    public static final String REQUEST_URL_USERS_RAVE = "/api/v4/users/rave/";
    /**
     * A format pattern: String.format(REQUEST_URL_USERS_EMAIL, 42) gives
     * "/api/v4/users/42/emails/", and %d accepts only integer arguments.
     */
    public static final String REQUEST_URL_USERS_EMAIL = "/api/v4/users/%d/emails/";
    public static final String REQUEST_URL_VENUE_FEEDBACK = "/api/v4/feedback/";
    public static final String REQUEST_URL_TILES = "/api/v4/tiles/";
    public static final String REQUEST_URL_PING = "/api/v4/ping/";
    public static final String REQUEST_URL_PAYMENT_VERIFICATIONS = "/api/v4/payments/verifications/";
    public static final String REQUEST_URL_FEEDBACK_RESPONSES = "/api/v4/messages/";
    public static final String REQUEST_URL_METRICS_LOGS = "/api/v4/metrics/device-logs/";
    public static final String REQUEST_URL_BEACONS = "/api/v4/beacons/device-logs/";
    public static final String REQUEST_URL_TAB_LOGS = "/api/v4/tabs/device-logs/";
    public static final String REQUEST_URL_PAYMENT_LOGS = "/api/v4/payments/device-logs/";
    public static final String REQUEST_URL_REDEMPTIONS = "/api/v4/offers/redemptions/";
    public static final String REQUEST_URL_PHONE_NUMBERS = "/api/v4/phone-numbers/";
    public static final String REQUEST_URL_FEATURES = "/api/v4/features/";
    public static final String REQUEST_URL_DEEP_LINKS = "/api/v4/deep-links/";

    public static final String HEADER_REFRESH = "Refresh";
    public static final String HEADER_REFRESH_VALUE = "1";
    public static final String HEADER_LOCATION = "Location";

    // CAPI paths
    private static final String CAPI_PREFIX = "/api/v4/";
    /**
     * Private pieces for building paths: CAPI_PREFIX followed by CATEGORY_TABS gives
     * "/api/v4/tabs/", the same string as REQUEST_URL_TABS.
     */
    private static final String CATEGORY_USERS = "users/";
    private static final String CATEGORY_TABS = "tabs/";
    private static final String CATEGORY_OFFERS = "offers/";
    private static final String CATEGORY_PAYMENTS = "payments/";
    private static final String CATEGORY_METRICS = "metrics/";
    private static final String CATEGORY_BEACONS = "beacons/";

    /**
     * The default algorithm and PARAM_EVEN_SPLIT hold the same value, "even-split".
     */
    public static final String PARAM_ALGORITHM = "algorithm";
    public static final String PARAM_DEFAULT_ALGORITHM = "even-split";
    public static final String PARAM_EVEN_SPLIT = "even-split";

}

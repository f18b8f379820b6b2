/*
 * Holds request codes for activity results and keys for intent extras, so the code that starts an
 * activity and the code that reads its result or extras use the same values.
 */
package com.elvitro.cybetec.inf;

public class IntentConstants {

    /**
     * Request codes are compared when results come back, so each must differ from the others
     * handled by the same receiver; every value here is distinct.
     */
    public static final int REQUEST_START_ACCOUNT_DETAIL_SUMMARY = 1;
    public static final int REQUEST_START_NAMES_AND_PICTURE_PROFILE = 3;
    public static final int REQUEST_TERMS_AND_CONDITIONS = 4;
    public static final int REQUEST_CARD_MANAGEMENT = 5;
    public static final int REQUEST_START_GOOGLE_SIGN_IN = 20;
    public static final int REQUEST_VENUE = 5500;
    public static final int REQUEST_HOME_NON_AUTH = 5501;

    /**
     * Derived as 20 plus 10, which gives 30 and stays clear of the other codes.
     */
    public static final int REQUEST_START_LOCATION_SETTINGS = REQUEST_START_GOOGLE_SIGN_IN + 10;

    public static final int REQUEST_START_LOGIN_USER = 200;

    /**
     * Extra keys carry the app's package as a prefix, so they are unlikely to collide with keys
     * from libraries or the platform.
     */
    public static final String EXTRA_USER_MUST_EDIT_NAMES =
            "com.elvitro.cybetec.intent.EXTRA_USER_MUST_EDIT_NAMES";
    public static final String EXTRA_USER_MUST_CHANGE_EMAIL =
            "com.elvitro.cybetec.intent.EXTRA_USER_MUST_CHANGE_EMAIL";
    public static final String EXTRA_BRAND_PRESENCE_BANNERS_URLS =
            "com.elvitro.cybetec.intent.EXTRA_BRAND_PRESENCE_BANNERS_URLS";
    public static final String EXTRA_VENUE_FUTURE_URL =
            "com.elvitro.cybetec.intent.EXTRA_VENUE_FUTURE_URL";
    public static final String EXTRA_VENUE_FROM_NOTIFICATION =
            "com.elvitro.cybetec.intent.EXTRA_VENUE_FROM_NOTIFICATION";
    public static final String EXTRA_NEEDS_TO_SHOW_TAB_HISTORY =
            "com.elvitro.cybetec.intent.EXTRA_NEEDS_TO_SHOW_TAB_HISTORY";
    public static final String EXTRA_VENUES_SPLIT_MAP_MODE =
            "com.elvitro.cybetec.intent.EXTRA_VENUES_SPLIT_MAP_MODE";
    public static final String EXTRA_ACCOUNT_IS_CREATED =
            "com.elvitro.cybetec.intent.EXTRA_ACCOUNT_IS_CREATED";
    public static final String EXTRA_VENUE = "com.elvitro.cybetec.intent.EXTRA_VENUE";
    public static final String EXTRA_ENTERED_PSWD =
            "com.elvitro.cybetec.intent.EXTRA_ENTERED_PSWD";
    public static final String EXTRA_CREATE_ACCOUNT =
            "com.elvitro.cybetec.intent.EXTRA_CREATE_ACCOUNT";

    public static final String EXTRA_JSON_TAB_CODE =
            "com.elvitro.cybetec.intent.EXTRA_JSON_TAB_CODE";

    /**
     * The media codes 4455 and 4456 sit apart from the venue codes 5500 and 5501 and from the deep
     * link code 6600.
     */
    public static final int REQUEST_MEDIA_IMAGE_REQUEST = 4455;
    public static final int REQUEST_MEDIA_IMAGE_CROP = 4456;
    public static final int REQUEST_DEEP_LINK = 6600;
}

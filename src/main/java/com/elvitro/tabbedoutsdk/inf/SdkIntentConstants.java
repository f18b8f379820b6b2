/*
 * Defines the shared keys used to pass data between SDK screens as Intent extras and actions, plus
 * the request codes that tag returned activity results. A sender puts a value under one of these
 * keys and the receiver reads it back with the same constant, so both sides must use the field
 * rather than copying its text. Most keys start with the full package-style prefix so they do not
 * clash with extras from other apps.
 */
package com.elvitro.tabbedoutsdk.inf;

/**
 * Class to hold a set of constants for Intent use.
 * 
 */
public class SdkIntentConstants {

    /**
     * The tab detail extras together describe one tab: venue name and id, tab ids, and flags for
     * splitting and for just opening it.
     */
    public static final String EXTRA_TAB_DETAILS_VENUE_NAME = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_NAME";
    public static final String EXTRA_TAB_DETAILS_VENUE_ID = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_VENUE_ID";
    public static final String EXTRA_TAB_DETAILS_TAB_NATIVE_ID = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_NATIVE_ID";
    public static final String EXTRA_TAB_DETAILS_TAB_KEY = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_KEY";
    public static final String EXTRA_TAB_DETAILS_TAB_CODE = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_TAB_CODE";
    public static final String EXTRA_TAB_DETAILS_CAN_SPLIT = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_CAN_SPLIT";
    public static final String EXTRA_TAB_DETAILS_JUST_OPEN = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_DETAILS_JUST_OPEN";
    public static final String EXTRA_TAB_ACTION_VENUE_ID = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_ID";
    public static final String EXTRA_TAB_ACTION_TYPE_NAME = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_TYPE_NAME";
    public static final String EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE = "com.elvitro.tabbedoutsdk.intent.EXTRA_PAYMENT_CHANGE_WRAPPER_JSON_VALUE";
    public static final String EXTRA_CARD_PAYMENT_SOURCE_ID = "com.elvitro.tabbedoutsdk.intent.EXTRA_CARD_PAYMENT_SOURCE_ID";
    /**
     * Request codes let onActivityResult tell which started activity is returning, so the values
     * here (400 and 5) must stay distinct from each other and from any other request codes the
     * host screen uses.
     */
    public static final int REQUEST_START_CARDIO_SCAN_CODE = 400;
    /**
     * Longitude and latitude are separate extras, so a receiver needs both to rebuild a location.
     */
    public static final String EXTRA_VENUES_LONGITUDE = "com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LONGITUDE";
    public static final String EXTRA_VENUES_LATITUDE = "com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_LATITUDE";
    public static final String EXTRA_TAB_ACTION_VENUE_NAME = "com.elvitro.tabbedoutsdk.intent.EXTRA_TAB_ACTION_VENUE_NAME";
    public static final String EXTRA_VENUES_CUSTOM_LOCATION = "com.elvitro.tabbedoutsdk.intent.EXTRA_VENUES_CUSTOM_LOCATION";
    public static final int REQUEST_CARD_MANAGEMENT = 5;
    /**
     * These two keys use the com.elvitro.cybetec.intent prefix, not tabbedoutsdk; sender
     * and reader must use the same constant.
     */
    public static final String EXTRA_CREATE_ACCOUNT =  "com.elvitro.cybetec.intent.EXTRA_CREATE_ACCOUNT";
    public static final String EXTRA_IS_DURING_PAYMENT_PROCESS =  "com.elvitro.cybetec.intent.EXTRA_IS_DURING_PAYMENT_PROCESS";

    /**
     * These two strings are Intent action names, not extra keys, so they identify the event itself
     * rather than data attached to it.
     */
    public static String ACTION_SHOULD_RESTART_CYBETEC_EVENT = "com.elvitro.tabbedoutsdk.intent.ACTION_SHOULD_RESTART_CYBETEC_EVENT";

    public static String ACTION_TAB_ACTION_IS_FINISHED_EVENT = "com.elvitro.tabbedoutsdk.intent.ACTION_TAB_ACTION_IS_FINISHED_EVENT";
}

/*
 * Holds only string constants: the name of the app's SharedPreferences file and the keys stored in
 * it through PreferenceManager.
 */
package com.elvitro.tabbedoutsdk.storage;

public class PreferenceKeys {

    /**
     * Both PreferenceManager accessors pass this name to getSharedPreferences, so every key below
     * lives in this one file.
     */
    public static final String PREFERENCES_FILE_NAME = "cybetecPrefs";
    public static final String PREFERENCES_PASSPHRASE = "passphrase";
    /**
     * A value, not a key: SecureIntegration.isUserPassphraseSet compares the stored passphrase to
     * this string, and a match means the user supplies the passphrase.
     */
    public static final String PREFERENCES_USER_PW_ENABLED_STRING = "userSet";

    public static final String PREFERENCES_PREFERRED_PAYMENT = "preferredCard";

    public static final String GOOGLE_SSO_TOKEN = "USING_GOOGLE_SSO";
    public static final String FACEBOOK_SSO_TOKEN = "FACEBOOK_SSO_TOKEN";

    public static final String TO_TEMP_NUMBER = "TO_TEMP_NUMBER";

    public static final String TO_ACCESS_TOKEN_EXPIRATION = "TO_ACCESS_TOKEN_EXPIRATION";

    public static final String TO_USER_PREFERRED_TIP = "TO_USER_PREFERRED_TIP";
    public static final String URBAN_AIRSHIP_PUSH_ID_STORED_FLAG = "URBAN_AIRSHIP_PUSH_ID_STORED_FLAG";
    public static final String URBAN_AIRSHIP_PUSH_ID = "URBAN_AIRSHIP_PUSH_ID";

    public static final String TO_USER_BIRTHDAY = "TO_USER_BIRTHDAY";

    public static final String TO_PHONE_NUMBER_VERIFIED = "TO_PHONE_NUMBER_VERIFIED";

    /**
     * The only key that PreferenceManager.clear keeps. It reads the boolean with a default of
     * false and writes it back after wiping the file.
     */
    public static final String TO_SANDBOX_MODE = "TO_SANDBOX_MODE";


    public static final String TO_USER_PHOTO_WAS_MODIFIED = "TO_USER_PHOTO_WAS_MODIFIED";
    public static final String USER_PHOTO_URL = "USER_PHOTO_URL";

    public static final String TO_ACCESS_TOKEN = "TO_ACCESS_TOKEN";
    public static final String TO_ACCOUNT_ID = "TO_ACCOUNT_ID";
    public static final String TO_ACCOUNT_USERNAME = "TO_ACCOUNT_USERNAME";
    public static final String TO_FIRST_NAME = "TO_FIRST_NAME";
    public static final String TO_LAST_NAME = "TO_LAST_NAME";
    public static final String TO_POSTAL_CODE = "TO_POSTAL_CODE";
    public static final String TO_PHONE_NUMBER = "TO_PHONE_NUMBER";

    public static final String TO_JOINED = "TO_JOINED";

}

/*
 * Holds the preferences file name and key strings used by InternalState. Renaming any value leaves
 * data stored under the old name unread.
 */
package com.elvitro.cybetec.preferences;

public class PreferenceKeys {

    public static final String PREFERENCES_FILE_NAME = "toPrefs";

    public static final String IS_FIRST_RUN = "is_first_run";
    public static final String LICENSE_ACCEPTED_VERSION = "TO_LICENSE_ACCEPTED";
    public static final String SHOW_VIEW_TAB_TUTORIAL = "SHOW_VIEW_TAB_TUTORIAL";
    public static final String SHOW_AWESOME_REWARDS_TUTORIAL = "SHOW_AWESOME_REWARDS_TUTORIAL";
    public static final String SAVED_VERSION_CODE = "SAVED_VERSION_CODE";

}

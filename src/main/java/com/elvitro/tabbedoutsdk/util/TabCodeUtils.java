/*
 * Checks that a tab code is non-null and exactly five characters long.
 */
package com.elvitro.tabbedoutsdk.util;

public class TabCodeUtils {

    private final static int TAB_CODE_CHAR_COUNT = 5;

    public static boolean isValidTabCode(String tabCode) {
        return (tabCode != null && tabCode.length() == TAB_CODE_CHAR_COUNT);
    }
}

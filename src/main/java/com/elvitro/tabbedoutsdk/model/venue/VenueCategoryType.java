/*
 * Maps venue categories to the lowercase strings the API uses, with a reverse lookup from string
 * to constant.
 */
package com.elvitro.tabbedoutsdk.model.venue;

/**
 * Venue categories and their API values.
 */
public enum VenueCategoryType {
    FOOD("food"),
    DRINK("drink"),
    FOOD_AND_DRINK("food-and-drink");

    private String mValue;

    VenueCategoryType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Compares ignoring case, so "Food-And-Drink" yields FOOD_AND_DRINK; unknown or null input
     * falls through the loop and returns null.
     */
    public static VenueCategoryType getType(String categoryString) {
        for(VenueCategoryType type : VenueCategoryType.values()) {
            if(type.getValue().equalsIgnoreCase(categoryString)) {
                return type;
            }
        }
        return null;
    }
}

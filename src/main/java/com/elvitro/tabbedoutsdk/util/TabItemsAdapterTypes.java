/*
 * Declares six constants whose declaration order fixes each ordinal, YOUR_TAB being 0.
 */
package com.elvitro.tabbedoutsdk.util;

public enum TabItemsAdapterTypes {
    YOUR_TAB,
    TAB_SUMMARY,
    LINE_ITEMS,
    REDEEMED_OFFERS,
    PAYMENTS_FROM_PARTY_MEMBERS,
    OTHER_PAYMENTS
}

/*
 * Lists the card types, each with a short code, a display name, an Android drawable id, a PAN
 * length and a display mask. The mask is not a constructor argument; the static block assigns it
 * once all constants exist. The unknown type falls back to the 16-digit layout and a generic card
 * icon.
 */
package com.elvitro.tabbedoutsdk.model.payment;

import com.elvitro.tabbedoutsdk.R;

public enum CardType {
    VISA("VISA", "Visa", R.drawable.visa, 16),
    MASTERCARD("MC", "MasterCard", R.drawable.mastercard, 16),
    AMERICAN_EXPRESS("AMEX", "American Express", R.drawable.american_express, 15),
    DISCOVER("DISC", "Discover", R.drawable.discover, 16),
    DINERS_CLUB("DC", "Diners Club", R.drawable.diners_club, 14),
    UNKNOWN("??", "??", R.drawable.ic_action_credit_card_white, 16);

    // PAN masks
    private static final String MASK_VISA_MASTERCARD_DISCOVER = "#### #### #### ####";
    private static final String MASK_AMEX = "#### ###### #####";
    private static final String MASK_DINERS_CLUB = "#### #### #### ##";

    private String mShortName;
    private String mLongName;
    private int mCardImageId;
    private int mPanLength;
    private String mMask;

    private CardType(String shortName, String longName, int cardImageId, int panLength) {
        mShortName = shortName;
        mLongName = longName;
        mCardImageId = cardImageId;
        mPanLength = panLength;
    }

    public String getShortName() {
        return mShortName;
    }

    public String getLongName() {
        return mLongName;
    }

    public int getCardImageId() {
        return mCardImageId;
    }

    public int getPanLength() {
        return mPanLength;
    }

    public String getMask() {
        return mMask;
    }

    static {
        VISA.mMask = MASK_VISA_MASTERCARD_DISCOVER;
        MASTERCARD.mMask = MASK_VISA_MASTERCARD_DISCOVER;
        AMERICAN_EXPRESS.mMask = MASK_AMEX;
        DISCOVER.mMask = MASK_VISA_MASTERCARD_DISCOVER;
        DINERS_CLUB.mMask = MASK_DINERS_CLUB;
        UNKNOWN.mMask = MASK_VISA_MASTERCARD_DISCOVER;
    }
}

/*
 * Checks the current user's preferred tip against the range from the first to the last entry of
 * edit_tip_percentages. A tip outside that range is clamped on the user account.
 */
package com.elvitro.cybetec.util;

import android.content.Context;

import com.elvitro.cybetec.R;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;

public class PreferedTipValidator {

    private final int mMinTip;
    private final int mMaxTip;
    private final UserAccount mUserAccount;
    private final int mUserPreferedTip;

    public static PreferedTipValidator newInstance(Context context) {
        return new PreferedTipValidator(context);
    }

    private PreferedTipValidator(Context context) {
        final int[] tipsPercentages = context.getResources().getIntArray(R.array.edit_tip_percentages);
        mMinTip = tipsPercentages[0];
        mMaxTip = tipsPercentages[tipsPercentages.length - 1];
        mUserAccount = UserController.getInstance().getCurrentUser();
        // The tip is read only once, so userMustEnterNewPreferredTip reflects this original value
        // even after clamping.
        mUserPreferedTip = mUserAccount.getPreferredTip();
    }

    private boolean isUserPreferredTipValid() {
        return mUserPreferedTip >= mMinTip && mUserPreferedTip <= mMaxTip;
    }

    private void setUserPreferredTipToValidOne() {
        if (mUserPreferedTip < mMinTip) {
            mUserAccount.setPreferredTip(mMinTip);
        } else if (mUserPreferedTip > mMaxTip) {
            mUserAccount.setPreferredTip(mMaxTip);
        }
    }

    public boolean userMustEnterNewPreferredTip() {
        if (!isUserPreferredTipValid()) {
            setUserPreferredTipToValidOne();
        }
        // With the percentages {15, 20, 25}, a tip of 10 is set to 15 and returns true, 30 is set
        // to 25 and returns false, and 20 is left alone and returns false.
        return mUserPreferedTip < mMinTip;
    }
}

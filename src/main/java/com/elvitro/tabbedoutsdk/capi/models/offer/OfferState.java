/*
 * Lists the states an offer's steps can be in. Each state pairs a string form with a weight from 1
 * to 5 and an Android colour resource id.
 */
package com.elvitro.tabbedoutsdk.capi.models.offer;

import com.elvitro.tabbedoutsdk.R;

public enum OfferState {
    COMPLETED("completed", 1, R.color.tosdk_offer_step_green),
    ACTIVE_WITH_COMPLETED_STEPS("active_with_completed_steps", 2, R.color.tosdk_offer_step_yellow),
    ACTIVE_WITHOUT_COMPLETED_STEPS("active_without_completed_steps", 3, R.color.tosdk_offer_step_red),
    /**
     * This state shares the red colour with ACTIVE_WITHOUT_COMPLETED_STEPS but has a different
     * weight and string.
     */
    COMPLETED_NOT_SELECTED("completed_not_selected", 4, R.color.tosdk_offer_step_red),
    EXCLUSIVE_INACTIVE("exclusive_inactive", 5, R.color.tosdk_light_gray);

    private String mState;
    private int mWeight;
    /**
     * An R.color resource id, not a colour value; it must be resolved through Android resources
     * before use.
     */
    private int mColorId;

    OfferState(String state, int weight, int colorId) {
        mState = state;
        mWeight = weight;
        mColorId = colorId;
    }

    public String getState() {
        return mState;
    }

    public int getWeight() {
        return mWeight;
    }

    public int getColorId() {
        return mColorId;
    }

}

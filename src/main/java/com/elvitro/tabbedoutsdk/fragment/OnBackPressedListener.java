package com.elvitro.tabbedoutsdk.fragment;

/**
* Interface which allows tracking back button navigation
**/

public interface OnBackPressedListener {
    /**
     * Called when back navigation should move to the previous screen.
     */
    public void goBack();
}

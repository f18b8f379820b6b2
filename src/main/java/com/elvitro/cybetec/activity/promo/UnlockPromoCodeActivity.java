/*
 * Opens the unlock-promo-code screen: it sets its layout and the action bar title from a string
 * resource, and the rest comes from the layout and BaseActivity.
 */
package com.elvitro.cybetec.activity.promo;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class UnlockPromoCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_code);

        DisplayUtils.setActionBarTitle(this, getString(R.string.menu_unlock_promo));
    }

}

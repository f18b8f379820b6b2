/*
 * Opens the refer-a-friend screen: it sets its layout and the action bar title from a string
 * resource, and the rest comes from the layout and BaseActivity.
 */
package com.elvitro.cybetec.activity.refer;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

public class ReferFriendActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refer_friend);

        DisplayUtils.setActionBarTitle(this, getString(R.string.menu_refer_friend));
    }

}

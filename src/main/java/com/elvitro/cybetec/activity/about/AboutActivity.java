/*
 * Inflates the about layout and sets the action bar title from the about_title string; it keeps no
 * state and reads nothing from its intent.
 */
package com.elvitro.cybetec.activity.about;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;

/**
 * Hosts the about fragment.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        DisplayUtils.setActionBarTitle(this, getString(R.string.about_title));
    }
}

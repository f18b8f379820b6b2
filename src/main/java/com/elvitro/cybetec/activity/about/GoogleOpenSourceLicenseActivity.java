/*
 * It only inflates its layout, which holds the content. Unlike the other about screens, it sets no
 * action bar title and reads nothing from its intent.
 */
package com.elvitro.cybetec.activity.about;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;

/**
 * Hosts the Google Play services open-source licence fragment.
 */
public class GoogleOpenSourceLicenseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_open_source_license);
    }
}

/*
 * Shows the tab-paid confirmation full screen, with the action bar's up arrow turned off.
 */
package com.elvitro.cybetec.activity.tab;

import android.os.Bundle;
import android.view.WindowManager;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;

public class TabPaidActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tab_paid);

        // Passing the same value as flags and mask turns on FLAG_FULLSCREEN and leaves the other
        // window flags as they were.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}

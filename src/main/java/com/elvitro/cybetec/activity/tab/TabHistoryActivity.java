/*
 * Shows the tab history layout; any other behaviour comes from the layout and BaseActivity.
 */
package com.elvitro.cybetec.activity.tab;

import android.os.Bundle;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.BaseActivity;

public class TabHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabs_history);
    }

}

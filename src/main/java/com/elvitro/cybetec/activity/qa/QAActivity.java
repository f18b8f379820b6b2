/*
 * Shows the QA layout. onCreateOptionsMenu returns false, and Android then displays no options
 * menu for this activity.
 */
package com.elvitro.cybetec.activity.qa;

import android.os.Bundle;
import android.view.Menu;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;

public class QAActivity extends InjectedBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}

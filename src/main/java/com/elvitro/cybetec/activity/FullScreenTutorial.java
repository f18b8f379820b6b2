package com.elvitro.cybetec.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvitro.cybetec.R;

/**
 * Full-screen walk-through of a new feature: NewFeatureHelpFragment's pager over the drawable
 * passed as BACKGROUND_DRAWABLE.
 */
public class FullScreenTutorial extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_tutorial);

        int background = getIntent().getIntExtra("BACKGROUND_DRAWABLE", 0);
        if (background != 0) {
            getWindow().setBackgroundDrawableResource(background);
        }
    }
}

package com.elvitro.tabbedoutsdk.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * A class with some utility functions to manage display related functions such as setting title, fonts, etc.
 */
public class DisplayUtils {

    private static final String FONT_UBUNTU_MEDIUM = "Ubuntu-M.ttf";

    public static void setActionBarTitle(ActionBarActivity context, String title) {
        SpannableString spannableTitle = new SpannableString(title);

        // The span covers the whole title, so every character uses the Ubuntu medium font file.
        spannableTitle.setSpan(new TypefaceSpan(context, FONT_UBUNTU_MEDIUM), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = context.getSupportActionBar();
        // Without a support action bar, the title is built but not shown.
        if (actionBar != null) {
            actionBar.setTitle(spannableTitle);
        }
    }

}

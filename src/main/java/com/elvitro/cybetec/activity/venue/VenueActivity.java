/*
 * Main venue screen, started through an intent that carries a Venue extra. On creation it logs a
 * venue-details analytics event and milestone, and when the options menu is built it restores the
 * action bar with the app name and an up button. Up relaunches the splash screen when the intent
 * marks the screen as opened from a notification; otherwise it acts like back. While resumed, an
 * Upsight billboard for the screen_venue_details placement is kept.
 */
package com.elvitro.cybetec.activity.venue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.elvitro.cybetec.R;
import com.elvitro.cybetec.activity.InjectedBaseActivity;
import com.elvitro.cybetec.activity.SplashActivity;
import com.elvitro.cybetec.application.TOUpsightSessionCallbacks;
import com.elvitro.tabbedoutsdk.model.venue.Venue;
import com.elvitro.tabbedoutsdk.util.DisplayUtils;
import com.elvitro.tabbedoutsdk.util.TOAnalytics;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

/**
 * Class that represents the main venue screen.
 */
public class VenueActivity extends InjectedBaseActivity {


  private UpsightBillboard mBillboard;

    /**
     * Packs the venue under the EXTRA_VENUE key and nothing else. The notification flag read in
     * onOptionsItemSelected is not set by this factory, so intents built here always take the back
     * path on up.
     */
    public static Intent create(Context context, Venue venue) {
    return new Intent(context, VenueActivity.class)
    .putExtra("com.elvitro.cybetec.intent.EXTRA_VENUE", venue);
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_venue);

    // Redrawing the action bar.
    DisplayUtils.setActionBarTitle(this, "");

    // Fire an event with our event manager.
    TOAnalytics.fireEvent("screen.venue_details");
    TOAnalytics.setMilestone("screen_venue_details");

  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {

    // Unpack ActionBar, if any.
    ActionBar ab = getSupportActionBar();

    if (ab != null) {
       // Redo the home button.
       ab.setHomeButtonEnabled(true);
       ab.setDisplayHomeAsUpEnabled(true);

       // Redrawing the action bar.
       ab.setTitle(R.string.app_name);

       ab.show();
    }

    // No menu items are inflated; returning true still lets the menu be shown, and the method only
    // sets up the action bar.
    return true;
  }



  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // Home returns to the splash screen when opened from a notification, otherwise goes back.
    switch (item.getItemId()) {
      case android.R.id.home:
        // Defaults to false when the extra is absent. For example, an intent from create gives
        // false, so up calls onBackPressed.
        Boolean fromNotification = getIntent().getBooleanExtra("com.elvitro.cybetec.intent.EXTRA_VENUE_FROM_NOTIFICATION", false);

        if (fromNotification) {
          startActivity(new Intent(this, SplashActivity.class));
        } else {
          onBackPressed();
        }
        // Any other item id falls through, and the method still returns true, marking the
        // selection as handled.
        break;
    }
    return true;
  }

    @Override
    public void onResume() {
        super.onResume();

        UpsightBillboard.Handler handler = UpsightBillboardHandlers.forDefault(this);

        // The billboard is recreated on each resume with this placement name and destroyed in
        // onPause, so it exists only while the screen is in the foreground.
        mBillboard = UpsightBillboard.create(TOUpsightSessionCallbacks.getUpsightContext(), "screen_venue_details", handler);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBillboard != null) {
            mBillboard.destroy();
        }
    }
}

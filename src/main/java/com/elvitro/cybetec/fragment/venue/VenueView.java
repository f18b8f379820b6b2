/*
 * Display callbacks that VenueController drives: opening or joining a tab, the progress dialog and
 * the upgrade prompt.
 */
package com.elvitro.cybetec.fragment.venue;

import com.elvitro.tabbedoutsdk.model.venue.Venue;

public interface VenueView {
    void openOrNavigateToTab(Venue venue);

    void tryToJoinATab(Venue venue);

    void showOpenTabProgressDialog();

    void showNewcleusDialog();
}

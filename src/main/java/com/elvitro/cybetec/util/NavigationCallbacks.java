/*
 * Lists the screens that callers can ask to open, each method naming one destination and the data
 * it needs, such as a Tab, a Venue, a venue id or a tab in Gson JSON form. Methods ending in
 * ForResult also take a requestCode. navigateToVenueList and navigateToUnlockPerks each come in
 * two overloads.
 */
package com.elvitro.cybetec.util;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.venue.BrandPresenceBannersContainer;
import com.elvitro.tabbedoutsdk.model.venue.Venue;

public interface NavigationCallbacks {

    void navigateToVenueList();

    void navigateToVenueList(boolean isAfterAccountCreation);

    void navigateToReferFriend();

    /**
     * The tab arrives as Gson JSON; hasToShowTabHistory selects the tab-history layout instead of
     * the open-tab one.
     */
    void navigateToYourTab(String tabJson, boolean hasToShowTabHistory);

    void navigateToLoginSelectForResult(int requestCode);

    void navigateToSettings();

    void navigateToPayment(Tab tab, BrandPresenceBannersContainer tabPaidBannerContainer);

    void navigateToPaymentForResult(Tab tab, int requestCode);

    void navigateToPromoHistory();

    void navigateToTabHistory();

    void navigateToAbout();

    void navigateToVenuesMap();

    /**
     * Takes the tab in the same Gson JSON form as navigateToYourTab.
     */
    void navigateToAwesomeRewards(String tabJson);

    void navigateToUnlockPerks();

    void navigateToVenueForResult(Venue venue, int requestCode);

    void navigateToLocationSettingsForResult(int requestCode);

    void navigateToUnlockPerks(int requestCode);

    void navigateToPaymentReceipt(Tab tab);

    /**
     * Identifies the paid tab by plain values rather than by a Tab object.
     */
    void navigateToTabPaid(long venueId, String venueName, String tabKey);

    void navigateToQaSettings();

    void navigateToEula();

    void navigateToEulaForResult(int requestCode);

    void navigateToGoogleLegalNotice();

}

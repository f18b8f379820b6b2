package com.elvitro.tabbedoutsdk.util.offer;

import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Utilities for Offers
 */
public class OfferUtils {
    public final static String INACTIVE = "inactive";
    public final static String ACTIVE = "active";
    public final static String QUALIFIED = "qualified";
    public final static String REDEEMED = "redeemed";


    /**
     * Return number of offers in a tab
     * @param tab The tab
     * @return The number of offers, or 0 if tab is null
     */
    public static int getOfferCount(Tab tab) {
        return (tab == null || tab.getOffers() == null) ? 0 : tab.getOffers().length;
    }

    /**
     * Return a list of qualified offer ids
     * @param tab Tab containing the offers
     * @return The list with qualified offers. If the tab's offers array is null, an empty list is returned.
     */
    public static ArrayList<Long> getListOfQualifiedOfferIds(Tab tab) {
        ArrayList<Long> offerIdList = new ArrayList<>();
        if (tab != null && tab.getOffers() != null) {
            for (Offer offer : tab.getOffers()) {
                if (offer.getStatus().equalsIgnoreCase(QUALIFIED)) {
                    offerIdList.add(offer.getId());
                }
            }
        }
        return offerIdList;
    }

    /**
     * Check if tab has offers that can be selected for redemption
     * @param tab The tab
     * @return true if there is at least one qualified offer
     */
    public static boolean hasQualifiedOffers(Tab tab) {
        return getListOfQualifiedOfferIds(tab).size() > 0;
    }

    /**
     * Check if tab has offers that have not been redeemed yet. This includes unselected qualified
     * offers, selected qualified offers, and still inactive/active offers
     * @param tab the tab to check for offers
     * @return True if there is at least one unredeemed offer
     */
    public static boolean hasUnredeemedOffers(Tab tab) {
        boolean hasQualifiedOffers = false;

        if (tab != null && tab.getOffers() != null) {
            for (Offer offer : tab.getOffers()) {
                if (!offer.getStatus().equalsIgnoreCase(REDEEMED)) {
                    hasQualifiedOffers = true;
                    break;
                }
            }
        }

        return hasQualifiedOffers;
    }

    /**
     * Get the total amount of all the redeemed offers
     * @param tab the tab to get the offers from
     * @return the total amount
     */
    public static BigDecimal getTotalAmountOfRedeemedOffers(Tab tab) {
        BigDecimal totalAmount = BigDecimal.ZERO;

        if (tab != null && tab.getOffers() != null) {
            for (Offer offer : tab.getOffers()) {
                if (offer.getStatus().equalsIgnoreCase(REDEEMED)) {
                    totalAmount = totalAmount.add(offer.getAmount());
                }
            }
        }

        return totalAmount;
    }
}

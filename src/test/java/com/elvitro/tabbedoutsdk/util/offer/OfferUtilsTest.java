/*
 * Builds tabs and offers from JSON with Gson, so fields are set under the server's key names. It
 * then checks the offer helpers' counts and sums by status, the step-based state of a single
 * offer, and a tab's negated total of selected and redeemed offers.
 */
package com.elvitro.tabbedoutsdk.util.offer;

import static org.junit.Assert.*;

import com.elvitro.tabbedoutsdk.capi.models.offer.Offer;
import com.elvitro.tabbedoutsdk.capi.models.offer.OfferState;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

/** Which offers of a tab count as qualified, unredeemed or redeemed, and how far an offer's steps have come. */
public class OfferUtilsTest {

    private static Tab tab(String offers) {
        // Wraps the given offer objects in the tab's "offers" array; any field not given keeps
        // Gson's default.
        return new Gson().fromJson("{\"offers\": [" + offers + "]}", Tab.class);
    }

    private static Offer offer(String json) {
        return new Gson().fromJson(json, Offer.class);
    }

    @Test
    public void offersAreCountedByStatusIgnoringCase() {
        Tab tab = tab("{\"id\": 1, \"amount\": \"2.00\", \"status\": \"QUALIFIED\"}, {\"id\": 2, \"amount\": \"5.00\", \"status\": \"redeemed\"},"
                + "{\"id\": 3, \"amount\": \"3.50\", \"status\": \"Redeemed\"}, {\"id\": 4, \"amount\": \"1.00\", \"status\": \"active\"}");
        // Counts every offer, whatever its status.
        assertEquals(4, OfferUtils.getOfferCount(tab));
        // Only offer 1 is qualified, and its upper-case status still matches.
        assertEquals(Arrays.asList(1L), OfferUtils.getListOfQualifiedOfferIds(tab));
        assertTrue(OfferUtils.hasQualifiedOffers(tab));
        // True here, where qualified and active offers remain; the next tab, whose only offer is
        // redeemed, gives false.
        assertTrue(OfferUtils.hasUnredeemedOffers(tab));
        // The redeemed amounts add up as 5.00 + 3.50 = 8.50, with "redeemed" and "Redeemed" both
        // counted.
        assertEquals(new BigDecimal("8.50"), OfferUtils.getTotalAmountOfRedeemedOffers(tab));

        Tab redeemed = tab("{\"id\": 5, \"amount\": \"5.00\", \"status\": \"redeemed\"}");
        assertFalse(OfferUtils.hasQualifiedOffers(redeemed));
        assertFalse(OfferUtils.hasUnredeemedOffers(redeemed));

        // A null tab and a tab without offers both give zero, an empty list or false rather than
        // throwing.
        for (Tab none : new Tab[] {null, new Tab()}) {
            assertEquals(0, OfferUtils.getOfferCount(none));
            assertTrue(OfferUtils.getListOfQualifiedOfferIds(none).isEmpty());
            assertFalse(OfferUtils.hasUnredeemedOffers(none));
            assertEquals(BigDecimal.ZERO, OfferUtils.getTotalAmountOfRedeemedOffers(none));
        }
    }

    @Test
    public void anOffersStateFollowsItsStepsSelectionAndExclusivity() {
        String done = "\"steps\": [{\"completed\": true}, {\"completed\": true}]";
        // With every step completed, a selected or redeemed offer is COMPLETED, an exclusive one
        // is EXCLUSIVE_INACTIVE, and one that is none of these is COMPLETED_NOT_SELECTED.
        assertEquals(OfferState.COMPLETED, offer("{\"selected\": true, " + done + "}").getStepsState());
        assertEquals(OfferState.COMPLETED, offer("{\"status\": \"redeemed\", " + done + "}").getStepsState());
        assertEquals(OfferState.EXCLUSIVE_INACTIVE, offer("{\"exclusive\": true, " + done + "}").getStepsState());
        assertEquals(OfferState.COMPLETED_NOT_SELECTED, offer("{" + done + "}").getStepsState());
        // Some but not all steps done keeps the offer active, with progress shown.
        assertEquals(OfferState.ACTIVE_WITH_COMPLETED_STEPS,
                offer("{\"steps\": [{\"completed\": true}, {\"completed\": false}]}").getStepsState());
        assertEquals(OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS, offer("{\"steps\": [{\"completed\": false}]}").getStepsState());
        // An offer with no steps at all counts as active with none completed.
        assertEquals(OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS, offer("{}").getStepsState());
    }

    @Test
    public void theRewardOfATabIsItsSelectedAndRedeemedOffersNegated() {
        Tab tab = tab("{\"amount\": \"2.00\", \"selected\": true}, {\"amount\": \"3.50\", \"status\": \"redeemed\"}, {\"amount\": \"9.00\"}");
        // The selected 2.00 and the redeemed 3.50 add to 5.50 and come back negative; the 9.00
        // offer is neither, so it is left out.
        assertEquals(new BigDecimal("-5.50"), tab.getSelectedOfferAmount());
    }
}

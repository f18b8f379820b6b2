/*
 * Parses one fixed tab body into a Tab for each test and checks the sums, offer states, tip and
 * party lookups computed from it, along with TabAmount's two-place text. Every expected number
 * traces back to the fixture.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvitro.tabbedoutsdk.capi.models.offer.OfferState;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

/** Amount, offer and tip maths on a Tab as GET /api/v4/tabs/<key>/ returns it, and on TabAmount. */
public class TabMathTest {

    /**
     * Balance 40.00 on a tip basis of 50.00; two party members, the second with only an id; offer
     * 1 selected with its one step done, offer 2 redeemed with both steps done, offer 3 exclusive
     * with one of two steps done.
     */
    private static final String TAB_JSON = "{\"key\":\"7f1c1a52-6a8e-4a8c-9a53-0c6f1d1e2b3c\",\"code\":\"AB12Z\","
            + "\"balance\":{\"amount\":\"40.00\",\"tip_basis\":50.00,\"gratuity\":0},"
            + "\"party\":[{\"user_id\":\"42\",\"first_name\":\"Ann\",\"last_name\":\"baker\",\"balance_due\":20.00,"
            + "\"portion\":{\"amount\":\"20.00\",\"tip_basis\":25.00}},{\"user_id\":\"43\"}],"
            + "\"contents\":{\"balance_due\":{\"amount\":\"40.00\",\"currency\":\"USD\"},"
            + "\"taxes\":[{\"description\":\"Tax\",\"amount\":\"1.50\",\"currency\":\"USD\"}]},"
            + "\"offers\":["
            + "{\"id\":1,\"amount\":2.00,\"status\":\"qualified\",\"selected\":true,\"steps\":[{\"completed\":true}]},"
            + "{\"id\":2,\"amount\":3.50,\"status\":\"redeemed\",\"steps\":[{\"completed\":true},{\"completed\":true}]},"
            + "{\"id\":3,\"amount\":9.00,\"status\":\"qualified\",\"exclusive\":true,\"steps\":[{\"completed\":true},{\"completed\":false}]}]}";

    /**
     * JUnit makes a new instance for each test, so the offers token set in one test is not seen by
     * the others.
     */
    private final Tab tab = new Gson().fromJson(TAB_JSON, Tab.class);

    @Test
    public void tabAmountKeepsTwoPlacesAsTextAndReadsNullAsZero() {
        TabAmount amount = new TabAmount();
        // An amount never set reads as zero.
        assertEquals(BigDecimal.ZERO, amount.getAmountAsBigDecimal());
        // Three places are rounded to two, with 12.345 becoming 12.35.
        amount.setAmount(new BigDecimal("12.345"));
        assertEquals("12.35", amount.getAmount());
        amount.setAmount(new BigDecimal("7"));
        assertEquals("7.00", amount.getAmount());
        assertEquals(new BigDecimal("1.50"), tab.getContents().getTaxes()[0].getAmountAsBigDecimal());
        assertEquals("Tax", tab.getContents().getTaxes()[0].getDescription());
    }

    @Test
    public void selectedAndRedeemedOffersAreTakenOffTheTab() {
        // 2.00 from the selected offer plus 3.50 from the redeemed one, negated; offer 3 qualifies
        // but is neither selected nor redeemed, so it is left out.
        assertEquals(new BigDecimal("-5.50"), tab.getSelectedOfferAmount());
        assertEquals(2, tab.getSelectedOfferCount());
        // Only the selected offer's id is listed; the redeemed offer counts in the sum and the
        // count but not here.
        assertEquals(Collections.singletonList(1L), tab.getSelectedOfferIDs());
        assertEquals(OfferState.COMPLETED, tab.getOffers()[1].getStepsState());
        assertEquals(OfferState.ACTIVE_WITH_COMPLETED_STEPS, tab.getOffers()[2].getStepsState());
        assertEquals(1, tab.getOffers()[2].getNumberOfCompletedSteps());
        // Offers 1 and 2 have every step done; offer 3 has one of two.
        assertEquals(2, tab.getCompletedOfferCount());
        // True until an offers token is set on the tab.
        assertTrue(tab.needToRedeemBeforePay());
        tab.setOffersToken("token");
        assertFalse(tab.needToRedeemBeforePay());
    }

    @Test
    public void payingTheWholeTabAddsTheTipOnItsTipBasis() {
        TabTip tip = new TabTip();
        // The tip is taken on the tip basis of 50.00, not on the 40.00 balance.
        tip.setTipBasis(tab.getBalance().getTipBasis());
        tip.setStandardTipPercentage(18);
        // 40.00 plus -5.50 plus 18% of 50.00, which is 9.00, gives 43.50.
        BigDecimal total = tab.getBalance().getAmountAsBigDecimal().add(tab.getSelectedOfferAmount())
                .add(tip.getTipAmountExcludingGratuity(true));
        TabAmount amount = new TabAmount();
        amount.setAmount(total);
        assertEquals("43.50", amount.getAmount()); // 40.00 - 5.50 + 18% of 50.00
    }

    @Test
    public void partyMembersAreFoundByIdAndNamedShortly() {
        // The numeric id 42 is matched against the user_id given as the string "42".
        PartyMember ann = tab.getPartyMemberById(42);
        // First name, a space, then the last name's first letter as given, lower case included,
        // and a period.
        assertEquals("Ann b.", ann.getShortName());
        assertEquals("Ann baker", ann.getFullName());
        assertEquals(new BigDecimal("20.00"), ann.getPortion().getAmountAsBigDecimal());
        // A member with only an id gives empty strings here, not null.
        assertEquals("", tab.getPartyMemberById(43).getShortName());
        assertEquals("", tab.getPartyMemberById(43).getPhotoUriStringOrEmpty());
        // An id with no member gives null.
        assertNull(tab.getPartyMemberById(7));
    }
}

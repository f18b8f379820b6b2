/*
 * Checks the amount math of a shared tab as seen by user 42. Before each test that user becomes
 * the singleton's current user with a token an hour from expiry, and the tab is parsed fresh from
 * TAB_JSON. After each test the user is cleared. The user-specific results below depend on that id
 * picking out the user's party entry and payments.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.model.consumer.UserAccount;
import com.google.gson.Gson;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The amount rules of a shared tab, seen by party member 42: tips, splits, payments and offers. */
@RunWith(RobolectricTestRunner.class)
public class TabCalculationUtilsTest {

    /**
     * Two members owe 20.00 each of a 40.00 balance. Member 42 has a 25.00 tip basis and a 1.00
     * gratuity, and paid 10.00 with a 1.80 tip plus 2.00 through offer 1, a selected qualified
     * offer worth 2.00.
     */
    private static final String TAB_JSON = "{\"code\":\"AB12Z\","
            + "\"balance\":{\"amount\":\"40.00\",\"tip_basis\":50.00,\"gratuity\":0},"
            + "\"party\":[{\"user_id\":\"42\",\"balance_due\":20.00,\"gratuity\":1.00,\"tip_basis\":25.00,"
            + "\"portion\":{\"amount\":\"20.00\",\"tip_basis\":25.00}},{\"user_id\":\"43\",\"balance_due\":20.00}],"
            + "\"contents\":{\"balance_due\":{\"amount\":\"40.00\",\"currency\":\"USD\"},"
            + "\"items\":[{\"description\":\"IPA\",\"price\":{\"amount\":\"13.00\"},\"quantity\":\"2\"},"
            + "{\"description\":\"Fries\",\"price\":{\"amount\":\"7.00\"},\"quantity\":\"1\"}],"
            + "\"subtotals\":[{\"amount\":\"20.00\"},{\"amount\":\"30.00\"}],"
            + "\"taxes\":[{\"amount\":\"1.50\"},{\"amount\":\"0.50\"}],"
            + "\"gratuities\":[{\"amount\":\"2.00\"}],"
            + "\"discounts\":[{\"amount\":\"2.00\"},{\"amount\":\"1.50\"}],"
            + "\"payments\":["
            + "{\"user_id\":\"42\",\"amount\":{\"amount\":\"10.00\"},\"additional_amount\":{\"amount\":\"1.80\"}},"
            + "{\"user_id\":\"42\",\"provenance\":{\"offer_ids\":[\"1\"]},\"amount\":{\"amount\":\"2.00\"},\"additional_amount\":{\"amount\":\"0\"}},"
            + "{\"user_id\":\"43\",\"amount\":{\"amount\":\"5.00\"},\"additional_amount\":{\"amount\":\"1.00\"}}]},"
            + "\"offers\":[{\"id\":1,\"amount\":2.00,\"status\":\"qualified\",\"selected\":true,\"steps\":[{\"completed\":true}]}]}";

    private Tab tab;

    @Before
    public void memberFortyTwoIsSignedIn() {
        UserAccount account = new UserAccount();
        account.setAccessToken("token");
        account.setAccessTokenExpirationMillis(System.currentTimeMillis() + 3600000L);
        account.setUserID(42);
        UserController.getInstance().setCurrentUser(account);
        // Parsed anew for each test, because one test removes a party member and another swaps in
        // a changed tab.
        tab = new Gson().fromJson(TAB_JSON, Tab.class);
    }

    @After
    public void signOut() {
        UserController.getInstance().clearCurrentUser();
    }

    /**
     * With the tip's own basis at zero, the results below come from the bases stored in the tab.
     */
    private static TabTip tip(int percent) {
        TabTip tip = new TabTip();
        tip.setTipBasis(BigDecimal.ZERO);
        tip.setStandardTipPercentage(percent);
        return tip;
    }

    @Test
    public void theTabsSummariesAddUpItsLinesAndDiscountsComeOffAsANegative() {
        // The items sum 13.00 + 7.00 = 20.00, so the IPA's quantity of 2 is not multiplied in.
        assertEquals(new BigDecimal("20.00"), TabCalculationUtils.getItemsTotalSummary(tab.getContents()));
        // 20.00 + 30.00 from the subtotals.
        assertEquals(new BigDecimal("50.00"), TabCalculationUtils.getTabSubtotalSummary(tab.getContents()));
        // 1.50 + 0.50 from the taxes.
        assertEquals(new BigDecimal("2.00"), TabCalculationUtils.getTabTaxSummary(tab.getContents()));
        assertEquals(new BigDecimal("2.00"), TabCalculationUtils.getTabGratuitiesSummary(tab.getContents()));
        // 2.00 + 1.50 in discounts, returned negated.
        assertEquals(new BigDecimal("-3.50"), TabCalculationUtils.getTabDiscountsSummary(tab.getContents()));
        // Null contents give zero.
        assertEquals(BigDecimal.ZERO, TabCalculationUtils.getItemsTotalSummary(null));
    }

    @Test
    public void theTipIsTakenOnTheUsersOrTheWholeTabsBasisLessTheGratuityAlreadyOnIt() {
        TabTip tip = tip(18);
        tip.setGratuity(new BigDecimal("1.00"));
        assertEquals(new BigDecimal("3.50"), TabCalculationUtils.calculateTipAmount(tab, tip, false)); // 18% of 25.00 - 1.00
        // For the whole tab, the 1.00 gratuity set on the tip is not subtracted.
        assertEquals(new BigDecimal("9.00"), TabCalculationUtils.calculateTipAmount(tab, tip, true));  // 18% of 50.00
        tip.setBalanceDueGratuity(new BigDecimal("10.00"));
        // 9.00 less 10.00 would be -1.00, which is clamped to zero.
        assertEquals(BigDecimal.ZERO, TabCalculationUtils.calculateTipAmount(tab, tip, true));          // never below zero
    }

    @Test
    public void whenOthersOweTheUserPaysTheirShareOrTheWholeTabEachWithItsTip() {
        assertTrue(TabCalculationUtils.isTabWaitingOnOthersToPay(tab));                                   // 40.00 > 20.00
        assertEquals(new BigDecimal("20.00"), TabCalculationUtils.getUserPortionToPay(tab));
        // 20.00 owed plus 18% of the 25.00 basis (4.50) = 24.50.
        assertEquals(new BigDecimal("24.50"), TabCalculationUtils.getAmountForCurrentUserWithTip(tab, tip(18)));
        // the selected offer comes off the whole tab: 40.00 - 2.00 + 10% of 50.00
        assertEquals(new BigDecimal("43.00"), TabCalculationUtils.getAmountForEntireTabWithTip(tab, tip(10)));
        // the amount paid: the check's balance due, or the user's portion, with the tip
        assertEquals("45.00", TabCalculationUtils.calculateTabAmountWithTip(tab, tip(10), true).getAmount());
        // 45.00 above is 40.00 plus 10% of 50.00 with no offer taken off; the user's share is
        // 20.00 plus 10% of 25.00 = 22.50.
        assertEquals("22.50", TabCalculationUtils.calculateTabAmountWithTip(tab, tip(10), false).getAmount());
        // 22.00 is the 20.00 portion plus the 2.00 of the selected offer.
        assertEquals(new BigDecimal("22.00"), TabCalculationUtils.getCurrentUserAmountWithoutSelectedOffers(tab));
        // Removing member 43 leaves 42 alone on the tab.
        tab.getParty().remove(1);
        assertFalse(TabCalculationUtils.isTabWaitingOnOthersToPay(tab));                                  // alone on the tab
    }

    @Test
    public void theUsersPaymentsCountWithTheirTipAndRewardsApart() {
        // Counts 10.00 + 1.80 from the first payment; the 2.00 paid through an offer and member
        // 43's payment are left out.
        assertEquals(new BigDecimal("11.80"), TabCalculationUtils.getAmountPaidForCurrentUser(tab));
        // Only the tip part of the user's payments.
        assertEquals(new BigDecimal("1.80"), TabCalculationUtils.getTipAmountPaidForCurrentUser(tab));
        // The offer-backed payment, returned negated.
        assertEquals(new BigDecimal("-2.00"), TabCalculationUtils.getRewardsSummaryForCurrentUser(tab));
        assertFalse(TabCalculationUtils.currentUserHasMadeAPayment(tab));                                 // still owes 20.00
        // This text appears only in member 42's party entry, so only that member's balance due
        // drops to zero.
        tab = new Gson().fromJson(TAB_JSON.replace("\"balance_due\":20.00,\"gratuity\"", "\"balance_due\":0.00,\"gratuity\""), Tab.class);
        assertTrue(TabCalculationUtils.currentUserHasMadeAPayment(tab));
    }
}

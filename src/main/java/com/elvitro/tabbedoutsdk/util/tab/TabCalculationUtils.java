/*
 * Works out money figures for a tab from its contents, its party members and its payments, all as
 * BigDecimal. Figures for the current user look up the party member whose id matches the user held
 * by UserController, so that controller must have a current user before most of these methods run.
 * The content summaries add up arrays of described amounts and return zero when the content or the
 * array is null. Discounts, rewards and other members' payments come back negated. Any total that
 * includes a tip goes through calculateTipAmount, which writes a tip basis into the passed TabTip
 * and recalculates it, so the TabTip is changed by each such call.
 */
package com.elvitro.tabbedoutsdk.util.tab;

import com.elvitro.tabbedoutsdk.capi.models.tabs.PartyMember;
import com.elvitro.tabbedoutsdk.capi.models.tabs.Tab;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabContent;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabDescribedAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabItem;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabPaymentAmount;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.math.BigDecimal;

public class TabCalculationUtils {

    /**
     * Adds up every subtotal. Null content or a null subtotal array gives zero, but each element
     * of the array must be non-null.
     */
    public static BigDecimal getTabSubtotalSummary(TabContent content){
        BigDecimal summary = BigDecimal.ZERO;
        if(content != null && content.getSubtotals() != null){
            for(TabDescribedAmount subtotal : content.getSubtotals()){
                summary = summary.add(subtotal.getAmountAsBigDecimal());
            }
        }
        return summary;
    }


    /**
     * Adds up each item's price. Null content or a null item array gives zero.
     */
    public static BigDecimal getItemsTotalSummary(TabContent content){
        BigDecimal summary = BigDecimal.ZERO;
        if(content != null && content.getItems() != null){
            for(TabItem item : content.getItems()){
                summary = summary.add(item.getPrice().getAmountAsBigDecimal());
            }
        }
        return summary;
    }

    public static BigDecimal getTabTaxSummary(TabContent content){
        BigDecimal summary = BigDecimal.ZERO;
        if(content != null && content.getTaxes() != null){
            for(TabDescribedAmount taxes : content.getTaxes()){
                summary = summary.add(taxes.getAmountAsBigDecimal());
            }
        }
        return summary;
    }

    /**
     * Returns the current member's stored gratuity. It returns zero when the tab is null, the user
     * is not in the party, or no gratuity is set.
     */
    public static BigDecimal getGratuityForCurrentUser(Tab tab) {
        PartyMember user = getUserFromTabParty(tab);
        BigDecimal gratuity = BigDecimal.ZERO;
        if(user != null){
            if(user.getGratuity() != null){
                gratuity = user.getGratuity();
            }
        }
        return gratuity;
    }

    public static BigDecimal getTipBasisForCurrentUser(Tab tab){
        PartyMember user = getUserFromTabParty(tab);
        BigDecimal userTipBasis = BigDecimal.ZERO;
        if(user != null) {
            if (user.getTipBasis() != null) {
                userTipBasis = user.getTipBasis();
            }
        }
        return userTipBasis;
    }

    /**
     * Returns the current member's portion, or zero when the user is not in the party. The
     * member's portion object itself must be non-null.
     */
    public static BigDecimal getAmountForCurrentUser(Tab tab){
        PartyMember user = getUserFromTabParty(tab);
        BigDecimal yourTabAmount = BigDecimal.ZERO;
        if(user != null){
            if (user.getPortion().getAmountAsBigDecimal() != null) {
                yourTabAmount = user.getPortion().getAmountAsBigDecimal();
            }
        }
        return yourTabAmount;
    }

    /**
     * Returns the member's portion plus a tip on the member's own tip basis. For example, a
     * portion of 20.00 and a tip of 3.00 gives 23.00. When the user is not in the party this
     * returns zero and the TabTip is left untouched.
     */
    public static BigDecimal getAmountForCurrentUserWithTip(Tab tab, TabTip tabTip) {
        PartyMember user = getUserFromTabParty(tab);
        if(user != null) {
            BigDecimal yourTabAmount = user.getPortion().getAmountAsBigDecimal();
            if (yourTabAmount != null) {
                return yourTabAmount.add(calculateTipAmount(tab, tabTip, false));
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Adds the tab balance, the selected offer amount and a tip on the whole balance's tip basis.
     * The tab and its balance must be non-null.
     */
    public static BigDecimal getAmountForEntireTabWithTip(Tab tab, TabTip tabTip){
        return tab.getBalance().getAmountAsBigDecimal().add(tab.getSelectedOfferAmount()).add(calculateTipAmount(tab, tabTip, true));
    }

    /**
     * Takes the selected offer amount off the member's portion, so a portion of 25 with an offer
     * of 5 gives 20. If the user is not in the party, the result is the negated offer amount.
     */
    public static BigDecimal getCurrentUserAmountWithoutSelectedOffers(Tab tab){
        return getAmountForCurrentUser(tab).subtract(tab.getSelectedOfferAmount());
    }

    /**
     * Counts only the current user's payments that are not rewards, adding each one's amount and
     * its additional amount: 30.00 plus 5.00 gives 35.00. The contents and the payments array must
     * be non-null.
     */
    public static BigDecimal getAmountPaidForCurrentUser(Tab tab){
        BigDecimal amountPaidByCurrentUser = BigDecimal.ZERO;
        TabPaymentAmount[] listOfPayments = tab.getContents().getPayments();
        for(TabPaymentAmount tabPaymentAmount : listOfPayments){
            if(isPaymentForCurrentUser(tabPaymentAmount) && !tabPaymentAmount.isAReward()){
                amountPaidByCurrentUser = amountPaidByCurrentUser.add(tabPaymentAmount.getAmount().getAmountAsBigDecimal()).add(tabPaymentAmount.getAdditionalAmount().getAmountAsBigDecimal());
            }
        }
        return amountPaidByCurrentUser;
    }
    /**
     * Uses the same filter as above but adds only the additional amounts, so the example above
     * returns 5.00.
     */
    public static BigDecimal getTipAmountPaidForCurrentUser(Tab tab){
        BigDecimal amountPaidByCurrentUser = BigDecimal.ZERO;
        TabPaymentAmount[] listOfPayments = tab.getContents().getPayments();
        for(TabPaymentAmount tabPaymentAmount : listOfPayments){
            if(isPaymentForCurrentUser(tabPaymentAmount) && !tabPaymentAmount.isAReward()){
                amountPaidByCurrentUser = amountPaidByCurrentUser.add(tabPaymentAmount.getAdditionalAmount().getAmountAsBigDecimal());
            }
        }
        return amountPaidByCurrentUser;
    }


    /**
     * Subtracts the amount of each payment made by someone other than the current user, rewards
     * included. Payments of 10 and 15 by others give -25.
     */
    public static BigDecimal getAdditionalPaymentsSummary(Tab tab){
        BigDecimal additionalPaymentsFromOtherMembers = BigDecimal.ZERO;
        TabPaymentAmount[] listOfPayments = tab.getContents().getPayments();

        for(TabPaymentAmount tabPaymentAmount : listOfPayments){
            if(!isPaymentForCurrentUser(tabPaymentAmount)){
                additionalPaymentsFromOtherMembers = additionalPaymentsFromOtherMembers.subtract(tabPaymentAmount.getAmount().getAmountAsBigDecimal());
            }
        }


        return additionalPaymentsFromOtherMembers;
    }

    /**
     * Compares ids as text, so the payment's user id must equal the decimal string of the current
     * user's numeric id. A null payment id never matches.
     */
    public static boolean isPaymentForCurrentUser(TabPaymentAmount payment){
        String paymentUserId = payment.getUserId();
        String accountUserId = String.valueOf(UserController.getInstance().getCurrentUser().getUserID());
        if(paymentUserId != null && paymentUserId.equals(accountUserId)){
            return true;
        }
        return false;
    }

    public static BigDecimal getTabGratuitiesSummary(TabContent content){
        BigDecimal summary = BigDecimal.ZERO;
        if(content != null && content.getGratuities() != null){
            for(TabDescribedAmount gratuity : content.getGratuities()){
                summary = summary.add(gratuity.getAmountAsBigDecimal());
            }
        }
        return summary;
    }

    /**
     * Returns the negated total of the discounts: discounts of 2 and 3 give -5.
     */
    public static BigDecimal getTabDiscountsSummary(TabContent content){
        BigDecimal summary = BigDecimal.ZERO;
        if(content != null && content.getDiscounts() != null){
            for(TabDescribedAmount discounts : content.getDiscounts()){
                summary = summary.subtract(discounts.getAmountAsBigDecimal());
            }
        }
        return summary;
    }

    /**
     * Returns the negated total of the current user's reward payments. If the user is not a party
     * member, the result stays zero and the payments are not read.
     */
    public static BigDecimal getRewardsSummaryForCurrentUser(Tab tab) {
        BigDecimal rewardsSummary = BigDecimal.ZERO;
        PartyMember user = getUserFromTabParty(tab);
        if (user != null) {
            TabPaymentAmount[] listOfPayments = tab.getContents().getPayments();
            for (TabPaymentAmount tabPaymentAmount : listOfPayments) {
                if(tabPaymentAmount.isAReward() && isPaymentForCurrentUser(tabPaymentAmount))
                    rewardsSummary = rewardsSummary.subtract(tabPaymentAmount.getAmount().getAmountAsBigDecimal());
              }

        }

        return rewardsSummary;
    }

    /**
     * Returns the current member's balance due, or zero when the member is absent or has no
     * balance set.
     */
    public static BigDecimal getUserPortionToPay(Tab tab){
        PartyMember user = getUserFromTabParty(tab);
        BigDecimal userBalance = BigDecimal.ZERO;
        if(user != null && user.getBalanceDue() != null){
            userBalance = user.getBalanceDue();
        }
        return userBalance;
    }

    /**
     * Returns true only for a party of two or more where the tab balance is strictly greater than
     * the current member's balance due. A tab of 60 with the member owing 20 gives true; a tab of
     * 20 with the member owing 20 gives false. compareTo ignores scale, so 20.0 and 20.00 count as
     * equal.
     */
    public static boolean isTabWaitingOnOthersToPay(Tab tab){
        if(tab != null && tab.getParty() != null){
            if(tab.getParty().size() > 1){
                if(tab.getBalance() != null){
                    BigDecimal outstandingTabBalance = tab.getBalance().getAmountAsBigDecimal();
                    BigDecimal outstandingBalanceForUser = getUserPortionToPay(tab);
                    int result = outstandingTabBalance.compareTo(outstandingBalanceForUser);
                    if(result == 1){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks at payments only once the member's balance due is exactly zero, which is also the case
     * when the user is not in the party. It returns true as soon as the running total of the
     * current user's payment amounts becomes positive.
     */
    public static boolean currentUserHasMadeAPayment(Tab tab){

        if(tab != null && tab.getContents() != null) {
            if (getUserPortionToPay(tab).compareTo(BigDecimal.ZERO) == 0) {
                BigDecimal totalAmountOfPaymentsByCurrentUser = BigDecimal.ZERO;
                TabPaymentAmount[] tabPaymentAmounts = tab.getContents().getPayments();
                if (tabPaymentAmounts == null || tabPaymentAmounts.length == 0) {
                    return false;
                }
                for (int i=0; i<tabPaymentAmounts.length; i++) {
                    TabPaymentAmount tabPaymentAmount = tabPaymentAmounts[i];
                    if (tabPaymentAmount != null) {

                        String userId = tabPaymentAmount.getUserId();
                        long paymentUserIdLong;
                        try {
                            // Ids are parsed as numbers here, unlike in isPaymentForCurrentUser. A
                            // non-numeric or null id throws NumberFormatException, which is
                            // logged, and that payment is skipped.
                            paymentUserIdLong = Long.valueOf(userId);
                        } catch (NumberFormatException e) {
                            SdkLog.w(e.toString());
                            continue;
                        }

                        if (paymentUserIdLong == getCurrentUserId()) {
                            totalAmountOfPaymentsByCurrentUser = totalAmountOfPaymentsByCurrentUser.add(tabPaymentAmount.getAmount().getAmountAsBigDecimal());
                            if(totalAmountOfPaymentsByCurrentUser.compareTo(BigDecimal.ZERO) > 0){
                                return true;
                            }
                        }
                    }
                }

            }
        }
        return false;
    }

    /**
     * A null tab gives null; otherwise the member is looked up by the current user's id.
     */
    private static PartyMember getUserFromTabParty(Tab tab){
        if(tab != null) {
            return tab.getPartyMemberById(getCurrentUserId());
        }
        return null;
    }

    private static long getCurrentUserId() {
        return UserController.getInstance().getCurrentUser().getUserID();
    }


    /**
     * The tip basis must be set before calculateTip runs, and the tip is read after. For the
     * entire tab the basis comes from the balance; otherwise it is the member's basis, which is
     * zero when the member is absent.
     */
    public static BigDecimal calculateTipAmount(Tab tab, TabTip tabtip, boolean isPayingEntireTab){
        if(isPayingEntireTab) {//If paying for entire tab
            tabtip.setTipBasis(tab.getBalance().getTipBasis());
            tabtip.calculateTip();
        }
        else{
            tabtip.setTipBasis(getTipBasisForCurrentUser(tab));
            tabtip.calculateTip();
        }
        return tabtip.getTipAmountExcludingGratuity(isPayingEntireTab);
    }

    /**
     * For the entire tab this starts from the contents' balance due, not the tab balance, and adds
     * no selected offers; otherwise it starts from the member's portion. The tip is then added and
     * the sum is wrapped in a TabAmount.
     */
    public static TabAmount calculateTabAmountWithTip(Tab tab, TabTip tabtip, boolean isPayingEntireTab){

        BigDecimal finalAmountWithTip = new BigDecimal(0);
        if(isPayingEntireTab) //If paying for entire tab
        {
            finalAmountWithTip = finalAmountWithTip.add(tab.getContents().getBalanceDue().getAmountAsBigDecimal());
        }
        else{
            finalAmountWithTip = TabCalculationUtils.getAmountForCurrentUser(tab);
        }

        finalAmountWithTip =finalAmountWithTip.add(calculateTipAmount(tab,tabtip,isPayingEntireTab));
        TabAmount tabAmountWithTip = new TabAmount();
        // The currency is set to USD whatever the tab holds.
        tabAmountWithTip.setCurrency("USD");
        tabAmountWithTip.setAmount(finalAmountWithTip);

        return tabAmountWithTip;
    }
}

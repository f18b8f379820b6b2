/*
 * Holds the itemised body of a tab: status, close time, check number, waitstaff name and id, line
 * items, and arrays of discounts, taxes, gratuities, subtotals and payments. It also holds the
 * check total and the balance due. Several fields are bound to snake_case JSON names through
 * SerializedName. It is a data holder without logic, and balanceDue alone has a getter but no
 * setter.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TabContent {

    /**
     * A primitive int, so it stays 0 when the JSON has no status.
     */
    private int status;
    @SerializedName("close_time")
    private Date closeTime;
    @SerializedName("check_number")
    private String checkNumber;
    /**
     * Named waiterName in Java but read and written under waitstaff_name; waiterId and
     * waitstaff_id follow the same pattern.
     */
    @SerializedName("waitstaff_name")
    private String waiterName;
    /**
     * A primitive long, so a missing waitstaff_id leaves 0, which cannot be told apart from a real
     * id of 0.
     */
    @SerializedName("waitstaff_id")
    private long waiterId;
    private TabItem[] items;
    /**
     * discounts, taxes, gratuities and subtotals share the TabDescribedAmount type; Gson leaves
     * any of these arrays null when its key is absent.
     */
    private TabDescribedAmount[] discounts;
    private TabDescribedAmount[] taxes;
    private TabDescribedAmount[] gratuities;
    private TabDescribedAmount[] subtotals;
    /**
     * Each payment may carry provenance, which TabPaymentAmount.isAReward uses to tell offer
     * rewards from ordinary payments.
     */
    private TabPaymentAmount[] payments;
    /**
     * A TabAmount object, unlike Tab.total, which is a BigDecimal.
     */
    @SerializedName("check_total")
    private TabAmount checkTotal;
    @SerializedName("balance_due")
    private TabAmount balanceDue;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Date closeTime) {
        this.closeTime = closeTime;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public void setWaiterName(String waiterName) {
        this.waiterName = waiterName;
    }

    public long getWaiterId() {
        return waiterId;
    }

    public void setWaiterId(long waiterId) {
        this.waiterId = waiterId;
    }

    /**
     * Returns the stored array, not a copy, so a caller's edits change this content; the other
     * array getters behave the same.
     */
    public TabItem[] getItems() {
        return items;
    }

    public void setItems(TabItem[] items) {
        this.items = items;
    }

    public TabDescribedAmount[] getDiscounts() {
        return discounts;
    }

    public void setDiscounts(TabDescribedAmount[] discounts) {
        this.discounts = discounts;
    }

    public TabDescribedAmount[] getTaxes() {
        return taxes;
    }

    public void setTaxes(TabDescribedAmount[] taxes) {
        this.taxes = taxes;
    }

    public TabDescribedAmount[] getGratuities() {
        return gratuities;
    }

    public void setGratuities(TabDescribedAmount[] gratuities) {
        this.gratuities = gratuities;
    }

    public TabPaymentAmount[] getPayments() {
        return payments;
    }

    public void setPayments(TabPaymentAmount[] payments) {
        this.payments = payments;
    }

    public TabDescribedAmount[] getSubtotals() {
        return subtotals;
    }

    public void setSubtotals(TabDescribedAmount[] subtotals) {
        this.subtotals = subtotals;
    }

    public TabAmount getCheckTotal() {
        return checkTotal;
    }

    public void setCheckTotal(TabAmount checkTotal) {
        this.checkTotal = checkTotal;
    }

    public TabAmount getBalanceDue() {
        return balanceDue;
    }

}

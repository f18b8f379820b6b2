/*
 * Keeps the tip state for a tab: a basis amount, standard and custom tip percentages with their
 * two-decimal amounts, and gratuity amounts, where mGratuity sets a floor for a custom tip. The
 * percentage setters derive amounts from mTipBasis, and setCustomTipAmount derives the percentage
 * back from an amount, so setTipBasis must come before any of them. After the basis changes,
 * calculateTip refreshes both amounts but keeps a custom tip that was entered as an amount.
 * getTipAmount, getTipPercentage and getTipAmountExcludingGratuity choose the standard or custom
 * value from mCustomTipSelected, and a custom tip paid in cash counts as zero.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Model for interacting with tips on a tab.
 */
public class TabTip {
    /**
     * Has no default, so every calculation needs it set first; a zero basis makes any derived
     * percentage zero.
     */
    private BigDecimal mTipBasis;
    private BigDecimal mGratuity = BigDecimal.ZERO;
    private BigDecimal mBalanceDueGratuity = BigDecimal.ZERO;
    private boolean mCustomTipSelected;

    private int mStandardTipPercentage;
    private BigDecimal mStandardTipAmount = BigDecimal.ZERO;

    private BigDecimal mCustomTipPercentage = BigDecimal.ZERO;
    private BigDecimal mCustomTipAmount = BigDecimal.ZERO;
    private boolean mCustomTipInitialized;

    /**
     * True when the custom tip was last given as an amount; calculateTip then leaves
     * mCustomTipAmount alone instead of recomputing it from the percentage.
     */
    private boolean isCustomAmount;
    private boolean mTipByCash;

    public void setTipBasis(BigDecimal tipBasis) {
        mTipBasis = tipBasis;
    }

    public void setGratuity(BigDecimal gratuity) {
        mGratuity = gratuity;
    }

    public void setBalanceDueGratuity(BigDecimal gratuity) {
        mBalanceDueGratuity = gratuity;
    }

    public void setStandardTipPercentage(int tipPercentage) {
        mStandardTipPercentage = tipPercentage;

        mStandardTipAmount = calculateTipAmount(mStandardTipPercentage);
    }

    public void setCustomTipPercentage(int tipPercentage) {
        isCustomAmount = false;
        mCustomTipInitialized = true;
        mCustomTipPercentage = BigDecimal.valueOf(tipPercentage);
        mCustomTipAmount = calculateTipAmount(mCustomTipPercentage);

        // When the derived amount is below the auto gratuity, the percentage is raised to match
        // it: basis 50.00, gratuity 9.00 and 10% give 5.00, so the percentage becomes 18 and the
        // amount 9.00.
        if (isCustomTipLessThanAutoGratuity()) {
            mCustomTipPercentage = calculateTipPercentage(mGratuity);
            mCustomTipAmount = calculateTipAmount(mCustomTipPercentage);
        }
    }

    public void setCustomTipAmount(BigDecimal tipAmount) {
        isCustomAmount = true;
        // The stored amount is rounded to cents, but the percentage is derived from the unrounded
        // value.
        mCustomTipAmount = tipAmount.setScale(2, RoundingMode.HALF_UP);
        mCustomTipPercentage = calculateTipPercentage(tipAmount);
    }

    public void setCustomTipSelected(boolean customTipSelected) {
        // Clearing this makes the next calculateTip recompute the custom amount from its
        // percentage.
        isCustomAmount = false;
        mCustomTipSelected = customTipSelected;
    }

    public void setTipByCash(boolean tipByCash) {
        mTipByCash = tipByCash;
    }

    public boolean isTipByCash() {
        return mTipByCash;
    }

    public void initializeCustomTipIfNotInitialized() {
        // Runs once, because setCustomTipPercentage also sets the flag and nothing clears it;
        // after either call this copy of the standard tip does not happen again.
        if (!mCustomTipInitialized) {
            mCustomTipInitialized = true;
            mCustomTipAmount = mStandardTipAmount;
            mCustomTipPercentage = BigDecimal.valueOf(mStandardTipPercentage);
        }
    }

    public BigDecimal calculateTipAmount(int tipPercentage) {
        return calculateTipAmount(BigDecimal.valueOf(tipPercentage));
    }

    public BigDecimal calculateTipAmount(BigDecimal tipPercentage) {
        // Scaling the basis to 10 places keeps that scale through the divide, and the result is
        // rounded half up to cents: 33.33 at 15% is 4.9995, giving 5.00.
        BigDecimal tipValue = mTipBasis.setScale(10, BigDecimal.ROUND_HALF_UP).multiply(tipPercentage)
                .divide(new BigDecimal(100.0), BigDecimal.ROUND_HALF_UP)
                .setScale(2, RoundingMode.HALF_UP);
        return tipValue;
    }

    private BigDecimal calculateTipPercentage(BigDecimal tipAmount) {
        BigDecimal tipPercentage;
        if (mTipBasis.compareTo(BigDecimal.ZERO) == 0) {
            tipPercentage = BigDecimal.ZERO;
        } else {
            // The quotient keeps scale 10, so 5.00 on a 40.00 basis gives 12.5000000000; a
            // negative result is clamped to zero.
            tipPercentage = tipAmount.setScale(10, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(100.0))
                    .divide(mTipBasis, BigDecimal.ROUND_HALF_UP);

            if (tipPercentage.compareTo(BigDecimal.ZERO) < 0) {
                tipPercentage = BigDecimal.ZERO;
            }
        }
        return tipPercentage;
    }

    public void calculateTip() {
        mStandardTipAmount = calculateTipAmount(mStandardTipPercentage);

        if (!isCustomAmount) {
            mCustomTipAmount = calculateTipAmount(mCustomTipPercentage);
        }
    }

    /**
     * @return <code>true</code> if the user chose to personalize their tip percentage.
     */
    public boolean isCustomTipSelected() {
        return mCustomTipSelected;
    }

    public boolean isCustomTipInitialized() {
        return mCustomTipInitialized;
    }

    public int getStandardTipPercentage() {
        return mStandardTipPercentage;
    }

    public BigDecimal getTipAmount() {
        return isCustomTipSelected() && mTipByCash ?
                BigDecimal.ZERO :
                isCustomTipSelected() ?
                mCustomTipAmount :
                mStandardTipAmount;
    }

    public BigDecimal getTipAmountExcludingGratuity(boolean isPayingEntireTab) {
        BigDecimal tipAmount = getTipAmount();

        BigDecimal decimal;
        if (isPayingEntireTab) {
            // Paying the whole tab subtracts the balance-due gratuity, otherwise mGratuity; a 9.00
            // tip less a 7.50 gratuity gives 1.50, while 5.00 less 7.50 is clamped to 0.
            decimal = tipAmount.subtract(mBalanceDueGratuity);
        } else {
            decimal = tipAmount.subtract(mGratuity);
        }

        return decimal.compareTo(BigDecimal.ZERO) < 0 ?
                BigDecimal.ZERO :
                decimal;
    }

    public int getTipPercentage() {
        int i = 0;
        if (!(isCustomTipSelected() && mTipByCash)) {
            if (isCustomTipSelected()) {
                // This getter may overwrite mCustomTipPercentage with the gratuity's percentage,
                // while mCustomTipAmount is left unchanged.
                if (isCustomTipLessThanAutoGratuity()) {
                    mCustomTipPercentage = calculateTipPercentage(mGratuity);
                }
                // Rounds half up to a whole percent, so 12.5 reports as 13.
                i = mCustomTipPercentage.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                i = mStandardTipPercentage;
            }
        }
        return i;
    }

    private boolean isCustomTipLessThanAutoGratuity() {
        // compareTo returns 1 only when the gratuity exceeds the custom amount; equal amounts do
        // not count as less.
        int res = mGratuity.compareTo(mCustomTipAmount);
        return res == 1 ? true : false;
    }

    public BigDecimal getTipBasis() {
        return mTipBasis;
    }

    public BigDecimal getGratuity() {
        return mGratuity;
    }

    public BigDecimal getBalanceDueGratuity() {
        return mBalanceDueGratuity;
    }

    @Override
    public String toString() {
        // Leaves out mBalanceDueGratuity, isCustomAmount and mTipByCash, and prints the gratuity
        // with its fraction dropped.
        return "TabTip{" +
                "mTipBasis=" + mTipBasis.doubleValue() +
                ", mGratuity=" + mGratuity.intValue() +
                ", mCustomTipSelected=" + mCustomTipSelected +
                ", mStandardTipPercentage=" + mStandardTipPercentage +
                ", mStandardTipAmount=" + mStandardTipAmount.doubleValue() +
                ", mCustomTipPercentage=" + mCustomTipPercentage +
                ", mCustomTipAmount=" + mCustomTipAmount.doubleValue() +
                ", mCustomTipInitialized=" + mCustomTipInitialized +
                '}';
    }
}

/*
 * Holds one share of a tab as Gson maps it, with the amount kept as a string and tip basis and
 * gratuity kept as decimals. The decimal getters return zero instead of null when a field is
 * unset.
 */
package com.elvitro.tabbedoutsdk.capi.request.tab;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class
Portion {
    private String amount;
    @SerializedName("tip_basis")
    private BigDecimal tipBasis;
    private BigDecimal gratuity;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Parses the string again on each call. A non-numeric amount makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    public BigDecimal getAmountAsBigDecimal(){
        return this.amount == null ? BigDecimal.ZERO : new BigDecimal(this.amount);
    }

    public BigDecimal getTipBasis() {
        return tipBasis == null ? BigDecimal.ZERO : tipBasis;
    }

    public void setTipBasis(BigDecimal tipBasis) {
        this.tipBasis = tipBasis;
    }

    public BigDecimal getGratuity() {
        return gratuity == null ? BigDecimal.ZERO : gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }
}

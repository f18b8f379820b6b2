package com.elvitro.tabbedoutsdk.capi.models.tabs;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount of money: {amount, currency}. The amount is kept as the decimal text the server and
 * the native payTab call use, with two places when set from a BigDecimal.
 */
public class TabAmount {

    private String amount;
    private String currency;

    public String getAmount() {
        return amount;
    }

    /**
     * Null gives zero.
     */
    public BigDecimal getAmountAsBigDecimal() {
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount);
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount == null ? null : amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}

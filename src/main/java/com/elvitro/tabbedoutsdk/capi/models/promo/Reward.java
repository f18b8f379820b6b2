/*
 * Serializable reward holding a currency string and a BigDecimal amount, with a helper that
 * formats the amount through CurrencyUtils.
 */
package com.elvitro.tabbedoutsdk.capi.models.promo;

import com.elvitro.tabbedoutsdk.util.CurrencyUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class Reward implements Serializable{

    /**
     * Only the amount is passed to the formatter; the currency field is not used.
     */
    public String getFormattedRewardAmount() {
        return CurrencyUtils.getCurrencyFormattedStringNoChange(amount);
    }

    private String currency;

    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}

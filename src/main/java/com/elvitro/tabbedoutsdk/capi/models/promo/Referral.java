/*
 * A referral model whose title, prompt and promotion are exposed as read. The amount is only given
 * out as formatted currency text.
 */
package com.elvitro.tabbedoutsdk.capi.models.promo;

import com.elvitro.tabbedoutsdk.util.CurrencyUtils;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * A referral or reward earned from a promotion, with its title and prompt texts.
 */
public class Referral {

    private String title;
    private String prompt;
    /**
     * Read from the JSON key offer_amount.
     */
    @SerializedName("offer_amount")
    private BigDecimal offerAmount;
    private Promotion promotion;

    public String getTitle() {
        return title;
    }

    public String getPrompt() {
        return prompt;
    }

    /**
     * Formatting is left entirely to CurrencyUtils; this class does no rounding of its own.
     */
    public String getFormattedOfferAmount() {
        return CurrencyUtils.getCurrencyFormattedStringNoChange(offerAmount);
    }

    public Promotion getPromotion() {
        return promotion;
    }
}

package com.elvitro.tabbedoutsdk.capi.models.tabs;

/**
 * A named amount of a check: a discount, tax, gratuity or subtotal.
 */
public class TabDescribedAmount extends TabAmount {

    private String description;

    public String getDescription() {
        return description;
    }
}

/*
 * A mutable check line item. The price is a TabAmount and the quantity is kept as unparsed text.
 */
package com.elvitro.tabbedoutsdk.capi.models.tabs;

/**
 * One line item of a check.
 */
public class TabItem {

    private String description;
    private TabAmount price;
    /**
     * Text, not a number; nothing here parses or checks it.
     */
    private String quantity;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public TabAmount getPrice() {
        return price;
    }

    public void setPrice(TabAmount price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}

package com.elvitro.tabbedoutsdk.capi.request.tab;

/**
 * The card of a tab event's payment: label (last four digits) and type (the card's long name).
 */
public class TabEventPaymentSource {

    private String label;
    private String type;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }
}

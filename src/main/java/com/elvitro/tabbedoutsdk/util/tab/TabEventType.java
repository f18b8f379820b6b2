/*
 * Lists the tab event kinds and gives each one a lowercase text form through toString, with a
 * hyphen between words, such as "payment-initiated". OPEN turns into "opened" rather than its own
 * name.
 */
package com.elvitro.tabbedoutsdk.util.tab;

public enum TabEventType {
    OPEN,
    CANCELED,
    PAID,
    JOINED,
    PAYMENT_INITIATED;

    public String toString(){
        String value = "";
        switch(this){
            case OPEN:
                value = "opened";
                break;
            case CANCELED:
                value = "canceled";
                break;
            case PAYMENT_INITIATED:
                value = "payment-initiated";
                break;
            case PAID:
                value = "paid";
                break;
            case JOINED:
                value = "joined";
                break;
        }
        return value;
    }
}

/*
 * Lists the kinds of tab action a TabActionWrapper can carry, with a past-tense word for each one
 * used as its string form.
 */
package com.elvitro.tabbedoutsdk.util.tab;

public enum TabActionType {
    OPEN,
    CANCEL,
    PAY,
    JOIN,
    QUERY;

    @Override
    public String toString() {
        String value = "";
        switch (this) {
            case OPEN:
                value = "opened";
                break;
            case CANCEL:
                value = "canceled";
                break;
            case PAY:
                value = "paid";
                break;
            case JOIN:
                value = "joined";
                break;
            case QUERY:
                value = "queried";
                break;
            // No constant currently reaches this branch; a constant added without its own case
            // would make toString return the empty initial value.
            default:
                break;
        }

        return value;
    }
}

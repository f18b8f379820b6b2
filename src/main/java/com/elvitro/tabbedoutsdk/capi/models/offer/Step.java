/*
 * A serializable offer step. Offer counts its completed flag to pick the offer's state; its other
 * fields are only read through getters.
 */
package com.elvitro.tabbedoutsdk.capi.models.offer;

import java.io.Serializable;

/**
 * One step of an offer, completed or not.
 */
public class Step implements Serializable {

    private String title;
    private String description;
    private boolean completed;
    private boolean exclusive;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isExclusive() {
        return exclusive;
    }
}

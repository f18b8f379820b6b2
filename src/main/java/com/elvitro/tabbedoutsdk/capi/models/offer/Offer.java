/*
 * A read-only offer model. It derives redeemed from the status text and an OfferState from how
 * many of its steps are completed.
 */
package com.elvitro.tabbedoutsdk.capi.models.offer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An offer of a venue or a tab; its status is "qualified" or "redeemed".
 */
public class Offer implements Serializable {

    private static final String STATUS_REDEEMED = "redeemed";

    private long id;
    private BigDecimal amount;
    private String status;
    private String description;
    private String image;
    private boolean exclusive;
    private boolean selected;
    private List<Step> steps;

    public long getId() {
        return id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isRedeemed() {
        // Case-insensitive, and a null status gives false.
        return STATUS_REDEEMED.equalsIgnoreCase(status);
    }

    public List<Step> getSteps() {
        return steps;
    }

    /**
     * Missing steps count as zero.
     */
    public int getStepsSize() {
        return steps == null ? 0 : steps.size();
    }

    public int getNumberOfCompletedSteps() {
        int completed = 0;
        if (steps != null) {
            for (Step step : steps) {
                if (step.isCompleted()) {
                    completed++;
                }
            }
        }
        return completed;
    }

    /**
     * All steps done: COMPLETED once selected or redeemed, else EXCLUSIVE_INACTIVE for an exclusive
     * offer and COMPLETED_NOT_SELECTED for the others. Otherwise active, with or without completed
     * steps.
     */
    public OfferState getStepsState() {
        int completed = getNumberOfCompletedSteps();
        // completed > 0 is required, so an offer with no steps (0 == 0) is reported as active
        // without completed steps, not as completed.
        if (completed > 0 && completed == getStepsSize()) {
            if (isSelected() || isRedeemed()) {
                return OfferState.COMPLETED;
            }
            // For example, 3 of 3 steps done, neither selected nor redeemed: an exclusive offer
            // gives EXCLUSIVE_INACTIVE, and any other gives COMPLETED_NOT_SELECTED.
            return exclusive ? OfferState.EXCLUSIVE_INACTIVE : OfferState.COMPLETED_NOT_SELECTED;
        }
        // For example, 2 of 3 steps done gives ACTIVE_WITH_COMPLETED_STEPS, and 0 of 3 gives
        // ACTIVE_WITHOUT_COMPLETED_STEPS.
        return completed > 0 ? OfferState.ACTIVE_WITH_COMPLETED_STEPS : OfferState.ACTIVE_WITHOUT_COMPLETED_STEPS;
    }
}

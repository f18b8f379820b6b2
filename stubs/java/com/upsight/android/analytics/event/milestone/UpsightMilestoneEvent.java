// Stand-in for com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent (Upsight, not served by any
// registry): an event that marks a milestone reached in the app; its scope is the milestone's name.
package com.upsight.android.analytics.event.milestone;

import com.upsight.android.analytics.internal.AnalyticsEvent;

public final class UpsightMilestoneEvent {

    private UpsightMilestoneEvent() {
    }

    public static Builder createBuilder(String scope) {
        return new Builder(scope);
    }

    public static class Builder extends AnalyticsEvent.Builder {
        Builder(String scope) {
            put("scope", scope);
        }

        @Override
        protected String getType() {
            return "upsight.milestone";
        }
    }
}

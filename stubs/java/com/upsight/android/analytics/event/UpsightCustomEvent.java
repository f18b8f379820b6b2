// Stand-in for com.upsight.android.analytics.event.UpsightCustomEvent (Upsight, not served by any registry): an
// event the app names itself.
package com.upsight.android.analytics.event;

import com.upsight.android.analytics.internal.AnalyticsEvent;

public final class UpsightCustomEvent {

    private UpsightCustomEvent() {
    }

    public static Builder createBuilder(String name) {
        return new Builder(name);
    }

    public static class Builder extends AnalyticsEvent.Builder {
        private final String mName;

        Builder(String name) {
            mName = name;
        }

        @Override
        protected String getType() {
            return "upsight.custom." + mName;
        }
    }
}

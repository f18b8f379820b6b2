// Stand-in for com.upsight.android.analytics.internal.AnalyticsEvent (Upsight, not served by any registry): an
// analytics event with its properties; recording it writes it to the device log instead of sending it to Upsight.
package com.upsight.android.analytics.internal;

import android.util.Log;

import com.upsight.android.UpsightContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
    private static final String TAG = "Upsight";

    private final String mType;
    private final JSONObject mProperties;

    protected AnalyticsEvent(String type, JSONObject properties) {
        mType = type;
        mProperties = properties;
    }

    public abstract static class Builder {
        private final JSONObject mProperties = new JSONObject();

        protected Builder() {
        }

        /** The event type, e.g. "upsight.custom.&lt;name&gt;". */
        protected abstract String getType();

        public Builder put(String key, String value) {
            try {
                mProperties.put(key, value);
            } catch (JSONException e) {
                Log.w(TAG, "Property not added: " + key, e);
            }
            return this;
        }

        public void record(UpsightContext upsight) {
            AnalyticsEvent event = new AnalyticsEvent(getType(), mProperties);
            Log.i(TAG, "Event " + event.mType + " " + event.mProperties + " from " + upsight.getPackageName());
        }
    }
}

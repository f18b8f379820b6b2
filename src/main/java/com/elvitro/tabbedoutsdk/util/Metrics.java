/*
 * Builds key/value maps for tab metrics and hands them to the injected metrics client. One call
 * records start and completion stamps, tab code, venue and an optional error under a metric name
 * chosen by back end. The other records the tip settings of a tab and also fires a tip-screen
 * analytics event.
 */
package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClientImpl;
import com.elvitro.tabbedoutsdk.capi.models.tabs.TabTip;
import com.elvitro.tabbedoutsdk.capi.request.metrics.MetricsUrl;
import com.elvitro.tabbedoutsdk.controller.UserController;

import java.util.HashMap;

/**
 * Class wrapper to send user defined metrics
 */
public class Metrics {

    private final MetricsClient mMetricsClient;

    public Metrics(MetricsClientImpl client) {
        mMetricsClient = client;
    }

    /**
     * The error key is left out entirely when error is null. The isNewcleus flag only chooses
     * which metric name the data is sent under.
     */
    public void logTabActionTime(String started, String completed, String tabCode, long venueId,
            MetricsUrl metric, String error, boolean isNewcleus) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("started", started);
        data.put("completed", completed);
        data.put("tab_code", tabCode);
        data.put("venue_id", venueId);
        if (error != null) {
            data.put("error", error);
        }
        mMetricsClient.trackWithData(metric.getMetricWithBackEnd(isNewcleus), data);
    }

    public void logTabTipChangeEvent(TabTip tab, String tabCode, long venueId) {
        HashMap<String, Object> data = new HashMap<>();
        // Requires a current user in UserController, whose preferred tip is recorded beside the
        // tab's tip choice.
        data.put("preferredTip", UserController.getInstance().getCurrentUser().getPreferredTip());
        data.put("isCustomTip", tab.isCustomTipSelected());
        data.put("isTipByCash", tab.isTipByCash());
        data.put("tipAmount", tab.getTipAmount());
        data.put("tipPercentage", tab.getTipPercentage());
        data.put("tab_code", tabCode);
        data.put("venue_id", venueId);
        mMetricsClient.trackWithData(MetricsUrl.TAB_TIP.getMetric(), data);

        // Fire the analytics event for the tip screen
        TOAnalytics.fireEvent("screen.tip");
    }
}

/*
 * Declares a way to report device metrics: an action name, optionally with a payload map and with
 * URL query parameters.
 */
package com.elvitro.tabbedoutsdk.capi.client.metrics;

import java.util.HashMap;

public interface MetricsClient{

    public void track(String action);

    public void trackWithData(String action, HashMap data);

    public void trackWithParamsAndData(String action, HashMap data, HashMap urlParams);
}

/*
 * Exposes the metrics client and the Metrics helper through one dependency interface.
 */
package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;

/**
 * Provides the metrics dependencies
 */
public interface Graph {
    MetricsClient getMetricsClient();
    Metrics getMetricsUtils();
}

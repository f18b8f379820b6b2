/*
 * Dagger factory that creates a new Metrics on each get, passing in whatever metrics client the
 * provider supplies at that moment.
 */
package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClientImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Metrics_Factory implements Factory<Metrics> {
    private final Provider<MetricsClientImpl> metricsClientProvider;

    public Metrics_Factory(Provider<MetricsClientImpl> metricsClientProvider) {
        // The assert runs only when assertions are enabled, so otherwise a null provider fails on
        // the first get.
        assert metricsClientProvider != null;
        this.metricsClientProvider = metricsClientProvider;
    }

    @Override
    public Metrics get() {
        return new Metrics(metricsClientProvider.get());
    }

    public static Factory<Metrics> create(Provider<MetricsClientImpl> metricsClientProvider) {
        return new Metrics_Factory(metricsClientProvider);
    }
}

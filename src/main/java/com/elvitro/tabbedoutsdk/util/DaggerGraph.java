/*
 * Implements Graph with Dagger providers built from one CapiModule. initialize chains them in
 * dependency order: executor, then rest adapter, then Capi, then the metrics client implementation
 * that feeds both public getters. The first three providers are wrapped in DoubleCheck, so each
 * graph instance creates them once and reuses them; the two metrics providers are not, so every
 * getter call goes back through their factories. Graphs are built through builder() or create(),
 * and a CapiModule that is not supplied is created with its default constructor.
 */
package com.elvitro.tabbedoutsdk.util;

import com.elvitro.tabbedoutsdk.capi.client.Capi;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule_ProvideCapiFactory;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule_ProvideExecutorFactory;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule_ProvideMetricsClientFactory;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule_ProvideMetricsDeviceUtilsFactory;
import com.elvitro.tabbedoutsdk.capi.client.CapiModule_ProvideRestAdapterFactory;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClient;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClientImpl;
import com.elvitro.tabbedoutsdk.capi.client.metrics.MetricsClientImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import retrofit.RestAdapter;

public final class DaggerGraph implements Graph {
    private Provider<MetricsClientImpl> metricsClientImplProvider;

    private Provider<Executor> provideExecutorProvider;

    private Provider<Capi> provideCapiProvider;

    private Provider<RestAdapter> provideRestAdapterProvider;

    private Provider<MetricsClient> provideMetricsClientProvider;

    private Provider<Metrics> provideMetricsDeviceUtilsProvider;

    private DaggerGraph(Builder builder) {
        // The assert only runs when assertions are enabled; this private constructor is reached
        // only from Builder.build, which passes itself.
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Graph create() {
        return builder().build();
    }

    private void initialize(final Builder builder) {

        // Order matters: each provider handed to a later factory must already be assigned, or that
        // factory would capture null.
        this.provideExecutorProvider = DoubleCheck.provider(CapiModule_ProvideExecutorFactory.create(builder.capiModule));

        this.provideRestAdapterProvider = DoubleCheck.provider(CapiModule_ProvideRestAdapterFactory.create(builder.capiModule, provideExecutorProvider));

        this.provideCapiProvider = DoubleCheck.provider(CapiModule_ProvideCapiFactory.create(builder.capiModule, provideRestAdapterProvider));

        // Both metrics providers below share this provider and therefore both depend on the cached
        // Capi.
        this.metricsClientImplProvider = MetricsClientImpl_Factory.create(provideCapiProvider);

        this.provideMetricsClientProvider = CapiModule_ProvideMetricsClientFactory.create(builder.capiModule, metricsClientImplProvider);

        this.provideMetricsDeviceUtilsProvider = CapiModule_ProvideMetricsDeviceUtilsFactory.create(builder.capiModule, metricsClientImplProvider);
    }

    @Override
    public MetricsClient getMetricsClient() {
        return provideMetricsClientProvider.get();
    }

    @Override
    public Metrics getMetricsUtils() {
        return provideMetricsDeviceUtilsProvider.get();
    }

    public static final class Builder {
        private CapiModule capiModule;

        private Builder() {
        }

        /**
         * Fills in a default CapiModule at build time so a builder with no configuration still
         * produces a graph.
         */
        public Graph build() {
            if (capiModule == null) {
                this.capiModule = new CapiModule();
            }
            return new DaggerGraph(this);
        }

        public Builder capiModule(CapiModule capiModule) {
            // Rejects null immediately through Preconditions instead of failing later in build.
            this.capiModule = Preconditions.checkNotNull(capiModule);
            return this;
        }
    }
}

/*
 * Dagger-style factory that builds a new MetricsClientImpl on every get(), fetching a Capi from
 * the provider at that moment rather than at construction. The assert checks the provider only
 * when Java assertions are enabled.
 */
package com.elvitro.tabbedoutsdk.capi.client.metrics;

import com.elvitro.tabbedoutsdk.capi.client.Capi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MetricsClientImpl_Factory implements Factory<MetricsClientImpl> {
  private final Provider<Capi> capiProvider;

  public MetricsClientImpl_Factory(Provider<Capi> capiProvider) {
    assert capiProvider != null;
    this.capiProvider = capiProvider;
  }

  @Override
  public MetricsClientImpl get() {
    return new MetricsClientImpl(capiProvider.get());
  }

  public static Factory<MetricsClientImpl> create(Provider<Capi> capiProvider) {
    return new MetricsClientImpl_Factory(capiProvider);
  }
}

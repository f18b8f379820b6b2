package com.cybetec.neutron;

import com.squareup.okhttp.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the module's pinned client with no read or write timeout; DaggerNeutronComponent caches
 * it, so all websockets share one client.
 */
public final class NeutronModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NeutronModule module;

  public NeutronModule_ProvideOkHttpClientFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(NeutronModule module) {
    return new NeutronModule_ProvideOkHttpClientFactory(module);
  }
}

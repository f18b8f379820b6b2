/*
 * Dagger factory that calls provideGson on each get; a null result fails through
 * Preconditions.checkNotNull with a NullPointerException carrying the message.
 */
package com.cybetec.neutron;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the module's Gson (Base64 byte[], nullable Dates); DaggerNeutronComponent caches it.
 */
public final class NeutronModule_ProvideGsonFactory implements Factory<Gson> {
  private final NeutronModule module;

  public NeutronModule_ProvideGsonFactory(NeutronModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(NeutronModule module) {
    return new NeutronModule_ProvideGsonFactory(module);
  }
}

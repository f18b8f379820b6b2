/*
 * Dagger factory that hands out the module's Context on each get; Preconditions.checkNotNull turns
 * a null from provideContext into a NullPointerException with the given message.
 */
package com.cybetec.neutron;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Returns the context given to the module; DaggerNeutronComponent caches it.
 */
public final class NeutronModule_ProvideContextFactory implements Factory<Context> {
  private final NeutronModule module;

  public NeutronModule_ProvideContextFactory(NeutronModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(NeutronModule module) {
    return new NeutronModule_ProvideContextFactory(module);
  }
}

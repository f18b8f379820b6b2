/*
 * Dagger factory that returns the module's logger on each get and throws NullPointerException if
 * the module was given a null logger; the component does not cache it, but the module always
 * returns the same field.
 */
package com.cybetec.neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NeutronModule_ProvideLoggerFactory implements Factory<Logger> {
  private final NeutronModule module;

  public NeutronModule_ProvideLoggerFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Logger get() {
    return Preconditions.checkNotNull(
        module.provideLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create(NeutronModule module) {
    return new NeutronModule_ProvideLoggerFactory(module);
  }
}

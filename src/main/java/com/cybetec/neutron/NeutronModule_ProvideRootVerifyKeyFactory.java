/*
 * Dagger factory that reads the root verify key string from the module on each get; it is not
 * cached, so every KeyStore build calls provideRootVerifyKey again, and a null result throws.
 */
package com.cybetec.neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NeutronModule_ProvideRootVerifyKeyFactory implements Factory<String> {
  private final NeutronModule module;

  public NeutronModule_ProvideRootVerifyKeyFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.provideRootVerifyKey(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(NeutronModule module) {
    return new NeutronModule_ProvideRootVerifyKeyFactory(module);
  }
}

/*
 * Dagger factory that builds the key SecureStorage, fetching a Context from its provider on every
 * get and passing it to the module. It holds no instance itself; the component wraps it in
 * DoubleCheck, so only the first get creates storage.
 */
package com.cybetec.neutron;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NeutronModule_ProvideKeySecureStorageFactory implements Factory<SecureStorage> {
  private final NeutronModule module;

  private final Provider<Context> contextProvider;

  public NeutronModule_ProvideKeySecureStorageFactory(
      NeutronModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SecureStorage get() {
    // A null from the module fails here with NullPointerException instead of reaching KeyStore.
    return Preconditions.checkNotNull(
        module.provideKeySecureStorage(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecureStorage> create(
      NeutronModule module, Provider<Context> contextProvider) {
    return new NeutronModule_ProvideKeySecureStorageFactory(module, contextProvider);
  }
}

/*
 * Supplies SessionStore instances for dependency injection. Each get call takes a Gson and a
 * SecureStorage from the stored providers and builds a new SessionStore from them, in that order.
 * create is a static shortcut for the constructor.
 */
package com.cybetec.neutron;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionStore_Factory implements Factory<SessionStore> {
  private final Provider<Gson> gsonProvider;
  private final Provider<SecureStorage> secureStorageProvider;

  public SessionStore_Factory(
      Provider<Gson> gsonProvider,
      Provider<SecureStorage> secureStorageProvider) {
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert secureStorageProvider != null;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public SessionStore get() {
    return new SessionStore(
        gsonProvider.get(), secureStorageProvider.get());
  }

  public static Factory<SessionStore> create(
      Provider<Gson> gsonProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new SessionStore_Factory(gsonProvider, secureStorageProvider);
  }
}

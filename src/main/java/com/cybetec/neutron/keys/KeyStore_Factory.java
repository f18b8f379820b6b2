/*
 * Supplies KeyStore instances for dependency injection. Each get call reads the root verify key
 * string and a SecureStorage from their providers and builds a new KeyStore. The asserts reject
 * null providers only when assertions are enabled, and create is a static shortcut.
 */
package com.cybetec.neutron.keys;

import com.cybetec.neutron.SecureStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KeyStore_Factory implements Factory<KeyStore> {
  private final Provider<String> rootVerifyKeyProvider;
  private final Provider<SecureStorage> secureStorageProvider;

  public KeyStore_Factory(
      Provider<String> rootVerifyKeyProvider,
      Provider<SecureStorage> secureStorageProvider) {
    assert rootVerifyKeyProvider != null;
    this.rootVerifyKeyProvider = rootVerifyKeyProvider;
    assert secureStorageProvider != null;
    this.secureStorageProvider = secureStorageProvider;
  }

  @Override
  public KeyStore get() {
    return new KeyStore(
        rootVerifyKeyProvider.get(), secureStorageProvider.get());
  }

  public static Factory<KeyStore> create(
      Provider<String> rootVerifyKeyProvider,
      Provider<SecureStorage> secureStorageProvider) {
    return new KeyStore_Factory(rootVerifyKeyProvider, secureStorageProvider);
  }
}

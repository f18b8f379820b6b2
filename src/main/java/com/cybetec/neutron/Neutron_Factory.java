/*
 * Builds Neutron instances for dependency injection. The constructor keeps five providers, and
 * each get call takes one value from every provider and passes them to a new Neutron. Whether
 * those dependencies are shared or fresh depends on the providers, not on this class. The static
 * create method is a shortcut for the constructor.
 */
package com.cybetec.neutron;

import android.content.Context;

import com.google.gson.Gson;
import com.cybetec.neutron.keys.KeyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Neutron_Factory implements Factory<Neutron> {
  private final Provider<Context> contextProvider;
  private final Provider<NeutronService> neutronServiceProvider;
  private final Provider<KeyStore> keyStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<Gson> gsonProvider;

  public Neutron_Factory(
      Provider<Context> contextProvider,
      Provider<NeutronService> neutronServiceProvider,
      Provider<KeyStore> keyStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<Gson> gsonProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider is
    // accepted here and fails later, in get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert neutronServiceProvider != null;
    this.neutronServiceProvider = neutronServiceProvider;
    assert keyStoreProvider != null;
    this.keyStoreProvider = keyStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Neutron get() {
    // Each call makes a new Neutron, with arguments in the constructor's order: context, service,
    // key store, session store, Gson.
    return new Neutron(
        contextProvider.get(), neutronServiceProvider.get(), keyStoreProvider.get(), sessionStoreProvider.get(), gsonProvider.get());
  }

  public static Factory<Neutron> create(
      Provider<Context> contextProvider,
      Provider<NeutronService> neutronServiceProvider,
      Provider<KeyStore> keyStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<Gson> gsonProvider) {
    return new Neutron_Factory(contextProvider, neutronServiceProvider, keyStoreProvider, sessionStoreProvider, gsonProvider);
  }
}

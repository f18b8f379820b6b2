/*
 * Builds the object graph that yields a Neutron: the Builder takes a NeutronModule, initialize
 * assigns one Provider per dependency, and neutron() pulls the top of that graph. Providers
 * wrapped in DoubleCheck.provider return a single instance per component, so the context, HTTP
 * client, observer, Gson, publish subject, NeutronService and both SecureStorage objects are
 * shared. The logger, executor, root verify key, WebSocketCallWrapper, KeyStore, SessionStore and
 * Neutron providers are not cached and call their factory again on every get. A provider must be
 * assigned before any provider built from it, and that fixes the order of steps in initialize.
 */
package com.cybetec.neutron;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.cybetec.neutron.keys.KeyStore;
import com.cybetec.neutron.keys.KeyStore_Factory;
import com.cybetec.neutron.networking.WebSocketCallWrapper;
import com.cybetec.neutron.networking.WebSocketCallWrapper_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import rx.Observer;
import rx.subjects.PublishSubject;

public final class DaggerNeutronComponent implements NeutronComponent {
  private Provider<KeyStore> keyStoreProvider;

  private Provider<SecureStorage> provideKeySecureStorageProvider;

  private Provider<Context> provideContextProvider;

  private Provider<String> provideRootVerifyKeyProvider;

  private Provider<SecureStorage> provideSessionSecureStorgeProvider;

  private Provider<SessionStore> sessionStoreProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<Observer<Object>> provideObserverProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<PublishSubject<?>> providePublishSubjectProvider;

  private Provider<Executor> provideSingleThreadExecutorProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<WebSocketCallWrapper> webSocketCallWrapperProvider;

  private Provider<NeutronService> neutronServiceProvider;

  private Provider<Neutron> neutronProvider;

  /**
   * Private, so instances come only from Builder.build, which has already checked that the module
   * is set.
   */
  private DaggerNeutronComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Cached, so both SecureStorage factories below receive the same Context.
    this.provideContextProvider =
        DoubleCheck.provider(NeutronModule_ProvideContextFactory.create(builder.neutronModule));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NeutronModule_ProvideOkHttpClientFactory.create(builder.neutronModule));

    this.provideObserverProvider =
        DoubleCheck.provider(NeutronModule_ProvideObserverFactory.create(builder.neutronModule));

    this.provideGsonProvider =
        DoubleCheck.provider(NeutronModule_ProvideGsonFactory.create(builder.neutronModule));

    // Not cached; each get calls provideLogger again, which returns the module's single logger
    // field anyway.
    this.provideLoggerProvider =
        NeutronModule_ProvideLoggerFactory.create(builder.neutronModule);

    // Not cached, but it is read only by the cached NeutronService provider, so in practice the
    // component creates one wrapper.
    this.webSocketCallWrapperProvider =
        WebSocketCallWrapper_Factory.create(
            provideOkHttpClientProvider,
            provideObserverProvider,
            provideGsonProvider,
            provideLoggerProvider);

    // The module returns one subject for both this provider and the observer provider, so the
    // observer given to the wrapper and the inStream given to NeutronService are the same object.
    this.providePublishSubjectProvider =
        DoubleCheck.provider(
            NeutronModule_ProvidePublishSubjectFactory.create(builder.neutronModule));

    // Each get would create a new single-thread executor; it is read only once, when the cached
    // NeutronService is built.
    this.provideSingleThreadExecutorProvider =
        NeutronModule_ProvideSingleThreadExecutorFactory.create(builder.neutronModule);

    // Cached, so every Neutron from this component shares one service, with its connection state
    // and executor.
    this.neutronServiceProvider =
        DoubleCheck.provider(
            NeutronService_Factory.create(
                webSocketCallWrapperProvider,
                providePublishSubjectProvider,
                provideSingleThreadExecutorProvider,
                provideLoggerProvider));

    this.provideRootVerifyKeyProvider =
        NeutronModule_ProvideRootVerifyKeyFactory.create(builder.neutronModule);

    this.provideKeySecureStorageProvider =
        DoubleCheck.provider(
            NeutronModule_ProvideKeySecureStorageFactory.create(
                builder.neutronModule,
                provideContextProvider));

    // Not cached: each Neutron gets its own KeyStore, though all of them use the same key
    // SecureStorage.
    this.keyStoreProvider =
        KeyStore_Factory.create(
            provideRootVerifyKeyProvider,
            provideKeySecureStorageProvider);

    this.provideSessionSecureStorgeProvider =
        DoubleCheck.provider(
            NeutronModule_ProvideSessionSecureStorgeFactory.create(
                builder.neutronModule,
                provideContextProvider));

    // Not cached: each Neutron gets its own SessionStore over the shared session SecureStorage and
    // Gson.
    this.sessionStoreProvider =
        SessionStore_Factory.create(
            provideGsonProvider,
            provideSessionSecureStorgeProvider);

    this.neutronProvider =
        Neutron_Factory.create(
            provideContextProvider,
            neutronServiceProvider,
            keyStoreProvider,
            sessionStoreProvider,
            provideGsonProvider);
  }

  @Override
  public Neutron neutron() {
    // Each call builds a new Neutron, because neutronProvider is not cached; the service beneath
    // it stays shared.
    return neutronProvider.get();
  }

  public static final class Builder {
    private NeutronModule neutronModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException instead of building factories that would hold a null
     * module.
     */
    public NeutronComponent build() {
      if (neutronModule == null) {
        throw new IllegalStateException(NeutronModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNeutronComponent(this);
    }

    public Builder neutronModule(NeutronModule neutronModule) {
      // Rejects null immediately, so the check in build only catches a module that was never set.
      this.neutronModule = Preconditions.checkNotNull(neutronModule);
      return this;
    }
  }
}

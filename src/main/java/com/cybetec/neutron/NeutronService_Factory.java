/*
 * Dagger factory that builds a NeutronService from four providers, reading one value from each at
 * get time rather than when the factory is constructed. Each get therefore yields a new service;
 * the component wraps this factory in DoubleCheck, so only one service is created, and the
 * uncached executor and wrapper providers are read just once.
 */
package com.cybetec.neutron;

import com.cybetec.neutron.networking.WebSocketCallWrapper;

import dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import rx.subjects.PublishSubject;

public final class NeutronService_Factory implements Factory<NeutronService> {
  private final Provider<WebSocketCallWrapper> webSocketCallWrapperProvider;

  private final Provider<PublishSubject<?>> inStreamProvider;

  private final Provider<Executor> executorProvider;

  private final Provider<Logger> loggerProvider;

  public NeutronService_Factory(
      Provider<WebSocketCallWrapper> webSocketCallWrapperProvider,
      Provider<PublishSubject<?>> inStreamProvider,
      Provider<Executor> executorProvider,
      Provider<Logger> loggerProvider) {
    assert webSocketCallWrapperProvider != null;
    this.webSocketCallWrapperProvider = webSocketCallWrapperProvider;
    assert inStreamProvider != null;
    this.inStreamProvider = inStreamProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public NeutronService get() {
    // Argument order must match the NeutronService constructor: wrapper, inbound subject,
    // executor, logger. That constructor also subscribes reconnect handling to the subject, so
    // each extra instance would add another reconnect subscriber.
    return new NeutronService(
        webSocketCallWrapperProvider.get(),
        inStreamProvider.get(),
        executorProvider.get(),
        loggerProvider.get());
  }

  public static Factory<NeutronService> create(
      Provider<WebSocketCallWrapper> webSocketCallWrapperProvider,
      Provider<PublishSubject<?>> inStreamProvider,
      Provider<Executor> executorProvider,
      Provider<Logger> loggerProvider) {
    return new NeutronService_Factory(
        webSocketCallWrapperProvider, inStreamProvider, executorProvider, loggerProvider);
  }
}

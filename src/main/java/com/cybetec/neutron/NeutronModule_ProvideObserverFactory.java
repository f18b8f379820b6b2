/*
 * Dagger factory that returns the module's PublishSubject typed as an Observer of Object after a
 * null check; the component caches the result and passes it to WebSocketCallWrapper.
 */
package com.cybetec.neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.Observer;

public final class NeutronModule_ProvideObserverFactory implements Factory<Observer<Object>> {
  private final NeutronModule module;

  public NeutronModule_ProvideObserverFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Observer<Object> get() {
    return Preconditions.checkNotNull(
        module.provideObserver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Observer<Object>> create(NeutronModule module) {
    return new NeutronModule_ProvideObserverFactory(module);
  }
}

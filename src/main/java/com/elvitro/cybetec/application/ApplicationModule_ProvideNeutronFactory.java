/*
 * Dagger factory that produces a Neutron by handing the Context from its provider to
 * ApplicationModule.provideNeutron.
 */
package com.elvitro.cybetec.application;

import android.content.Context;

import com.cybetec.neutron.Neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideNeutronFactory implements Factory<Neutron> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideNeutronFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    // These asserts only run when Java assertions are enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Neutron get() {
    // Each call reads the Context provider and calls provideNeutron again, which creates a fresh
    // Neutron; a null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideNeutron(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Neutron> create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideNeutronFactory(module, contextProvider);
  }
}

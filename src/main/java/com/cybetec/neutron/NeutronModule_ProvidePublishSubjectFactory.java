/*
 * Dagger factory that returns the module's PublishSubject for NeutronService's inStream; because
 * the module keeps a single subject, this is the same object the observer factory returns, which
 * connects the two sides.
 */
package com.cybetec.neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import rx.subjects.PublishSubject;

public final class NeutronModule_ProvidePublishSubjectFactory implements Factory<PublishSubject<?>> {
  private final NeutronModule module;

  public NeutronModule_ProvidePublishSubjectFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public PublishSubject<?> get() {
    return Preconditions.checkNotNull(
        module.providePublishSubject(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PublishSubject<?>> create(NeutronModule module) {
    return new NeutronModule_ProvidePublishSubjectFactory(module);
  }
}

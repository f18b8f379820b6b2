/*
 * Dagger factory for the executor NeutronService runs its tasks on; each get creates a new
 * single-thread executor, and NeutronService relies on that one thread to run its open task before
 * its send task.
 */
package com.cybetec.neutron;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

public final class NeutronModule_ProvideSingleThreadExecutorFactory implements Factory<Executor> {
  private final NeutronModule module;

  public NeutronModule_ProvideSingleThreadExecutorFactory(NeutronModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Executor get() {
    return Preconditions.checkNotNull(
        module.provideSingleThreadExecutor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Executor> create(NeutronModule module) {
    return new NeutronModule_ProvideSingleThreadExecutorFactory(module);
  }
}

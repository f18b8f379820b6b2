/*
 * Dagger factory returning the TabManager that ApplicationModule.provideTabManager yields.
 */
package com.elvitro.cybetec.application;

import com.elvitro.tabbedoutsdk.manager.TabManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideTabManagerFactory implements Factory<TabManager> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideTabManagerFactory(ApplicationModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public TabManager get() {
    // Because provideTabManager returns TabManager.getInstance(), repeated calls give the same
    // object; a null one raises NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideTabManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TabManager> create(ApplicationModule module) {
    return new ApplicationModule_ProvideTabManagerFactory(module);
  }
}

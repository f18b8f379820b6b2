/*
 * Wires ApplicationModule's providers into one object graph and serves the app's shared Context,
 * Picasso, Neutron and TabManager from it. Builder must receive an ApplicationModule before
 * build(); initialize then creates the providers in dependency order, so a provider is created
 * before any provider that takes it as input. The accessor methods just call get() on the cached
 * providers. A value is created on its first get() and reused after that.
 */
package com.elvitro.cybetec.application;

import android.content.Context;

import com.elvitro.tabbedoutsdk.manager.TabManager;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.cybetec.neutron.Neutron;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Object graph for the application. Every provider is @Singleton in ApplicationModule, so each is
 * wrapped in DoubleCheck.provider and hands out one shared instance.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  private Provider<Context> provideApplicationContextProvider;

  private Provider<OkHttpDownloader> provideOkHttpDownloaderProvider;

  private Provider<Picasso> providePicassoProvider;

  private Provider<Neutron> provideNeutronProvider;

  private Provider<TabManager> provideTabManagerProvider;

  private DaggerApplicationComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: the downloader provider must exist before the Picasso factory receives it, and
   * the context provider before the Neutron factory. Swapping them would pass a null provider.
   */
  private void initialize(final Builder builder) {

    this.provideApplicationContextProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideApplicationContextFactory.create(builder.applicationModule));

    this.provideOkHttpDownloaderProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideOkHttpDownloaderFactory.create(builder.applicationModule));

    // Picasso is built from the same cached downloader provider, so it shares the single
    // OkHttpDownloader instance.
    this.providePicassoProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvidePicassoFactory.create(
                builder.applicationModule, provideOkHttpDownloaderProvider));

    this.provideNeutronProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideNeutronFactory.create(
                builder.applicationModule, provideApplicationContextProvider));

    this.provideTabManagerProvider =
        DoubleCheck.provider(
            ApplicationModule_ProvideTabManagerFactory.create(builder.applicationModule));
  }

  @Override
  public Context context() {
    return provideApplicationContextProvider.get();
  }

  @Override
  public Picasso picasso() {
    return providePicassoProvider.get();
  }

  @Override
  public Neutron neutron() {
    return provideNeutronProvider.get();
  }

  @Override
  public TabManager tabManager() {
    return provideTabManagerProvider.get();
  }

  /**
   * TabManager has no injected members, so there is nothing to fill.
   */
  @Override
  public void inject(TabManager tabManager) {
    // A null argument still throws a NullPointerException, so callers get the same null contract
    // as a component that injects members.
    Preconditions.checkNotNull(tabManager);
  }

  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {}

    public ApplicationComponent build() {
      // build() fails fast when the module is missing, rather than creating providers that would
      // dereference a null module on first use.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Passing null throws a NullPointerException right away, so a set module is never null.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }
  }
}

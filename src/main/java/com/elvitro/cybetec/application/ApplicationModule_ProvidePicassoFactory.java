/*
 * Supplies the application's Picasso by calling ApplicationModule.providePicasso with the
 * downloader that the injected provider returns at the moment get() runs. The create method is the
 * entry point the component uses to build this factory.
 */
package com.elvitro.cybetec.application;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a Picasso on the downloader provider's instance on every get(); the component's scope
 * caches it.
 */
public final class ApplicationModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final ApplicationModule module;
  private final Provider<OkHttpDownloader> okHttpDownloaderProvider;

  public ApplicationModule_ProvidePicassoFactory(
      ApplicationModule module, Provider<OkHttpDownloader> okHttpDownloaderProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null argument is stored
    // and fails later, on the first get().
    assert module != null;
    this.module = module;
    assert okHttpDownloaderProvider != null;
    this.okHttpDownloaderProvider = okHttpDownloaderProvider;
  }

  @Override
  public Picasso get() {
    // A null from providePicasso stops here with a NullPointerException carrying this message,
    // instead of reaching the code that asked for Picasso.
    return Preconditions.checkNotNull(
        module.providePicasso(okHttpDownloaderProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Picasso> create(
      ApplicationModule module, Provider<OkHttpDownloader> okHttpDownloaderProvider) {
    return new ApplicationModule_ProvidePicassoFactory(module, okHttpDownloaderProvider);
  }
}

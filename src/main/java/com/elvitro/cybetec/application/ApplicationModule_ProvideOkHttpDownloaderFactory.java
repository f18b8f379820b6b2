/*
 * Dagger factory that obtains the OkHttpDownloader by calling
 * ApplicationModule.provideOkHttpDownloader.
 */
package com.elvitro.cybetec.application;

import com.squareup.picasso.OkHttpDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideOkHttpDownloaderFactory implements Factory<OkHttpDownloader> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideOkHttpDownloaderFactory(ApplicationModule module) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpDownloader get() {
    // Nothing is cached here, so each get() builds a new downloader; a null return fails with
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideOkHttpDownloader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpDownloader> create(ApplicationModule module) {
    return new ApplicationModule_ProvideOkHttpDownloaderFactory(module);
  }
}

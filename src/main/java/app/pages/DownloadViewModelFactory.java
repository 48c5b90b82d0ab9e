/*
 * Dagger factory that builds a new DownloadViewModel on each get() from the cache its Provider
 * yields. newViewModel builds one directly from a given cache.
 */
package app.pages;

import javax.inject.Provider;

import dagger.internal.Factory;

import download.DownloadCacheApi;

public final class DownloadViewModelFactory implements Factory<DownloadViewModel> {
  public final Provider provider;

  public DownloadViewModelFactory(Provider provider) {
    this.provider = provider;
  }

  @Override
  public DownloadViewModel get() {
    // The raw Provider's value is cast, so it must be a DownloadCacheApi.
    return newViewModel((DownloadCacheApi) provider.get());
  }

  public static DownloadViewModelFactory create(Provider provider) {
    return new DownloadViewModelFactory(provider);
  }

  public static DownloadViewModel newViewModel(DownloadCacheApi cache) {
    return new DownloadViewModel(cache);
  }
}

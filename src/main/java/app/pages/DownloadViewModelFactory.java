package app.pages;

import c7.a_2;

import d6.d_2;

import download.DownloadCacheApi;

public final class DownloadViewModelFactory implements d_2<DownloadViewModel> {
  public final a_2 provider;

  public DownloadViewModelFactory(a_2 provider) {
    this.provider = provider;
  }

  @Override
  public DownloadViewModel get() {
    // Each call makes a new view model. The provider's value must be a DownloadCacheApi or the
    // cast throws.
    return newViewModel((DownloadCacheApi) provider.get());
  }

  public static DownloadViewModelFactory create(a_2 provider) {
    return new DownloadViewModelFactory(provider);
  }

  public static DownloadViewModel newViewModel(DownloadCacheApi cache) {
    return new DownloadViewModel(cache);
  }
}

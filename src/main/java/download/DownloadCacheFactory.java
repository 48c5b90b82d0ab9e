package download;

import c7.a_2;

import d6.d_2;

public final class DownloadCacheFactory implements d_2<DownloadCache> {
  public final a_2 provider;

  public DownloadCacheFactory(a_2 provider) {
    this.provider = provider;
  }

  @Override
  public DownloadCache get() {
    // Each call builds a new cache. The provider's value must be a DownloadSource or the cast
    // throws.
    return newCache((DownloadSource) provider.get());
  }

  public static DownloadCacheFactory create(a_2 provider) {
    return new DownloadCacheFactory(provider);
  }

  public static DownloadCache newCache(DownloadSource source) {
    return new DownloadCache(source);
  }
}

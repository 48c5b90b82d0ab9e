/*
 * Dagger factory that creates a new DownloadCache on each get() from the DownloadSource its raw
 * Provider yields, using an unchecked cast. newCache builds one directly.
 */
package download;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class DownloadCacheFactory implements Factory<DownloadCache> {
  public final Provider provider;

  public DownloadCacheFactory(Provider provider) {
    this.provider = provider;
  }

  @Override
  public DownloadCache get() {
    return newCache((DownloadSource) provider.get());
  }

  public static DownloadCacheFactory create(Provider provider) {
    return new DownloadCacheFactory(provider);
  }

  public static DownloadCache newCache(DownloadSource source) {
    return new DownloadCache(source);
  }
}

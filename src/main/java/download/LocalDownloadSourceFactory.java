/*
 * Dagger factory that builds a new LocalDownloadSource on each get() from the Context its raw
 * Provider yields. newSource builds one from a given Context.
 */
package download;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class LocalDownloadSourceFactory implements Factory<LocalDownloadSource> {
  public final Provider provider;

  public LocalDownloadSourceFactory(Provider provider) {
    this.provider = provider;
  }

  @Override
  public LocalDownloadSource get() {
    // The provided value must be a Context, or the cast throws.
    return newSource((Context) provider.get());
  }

  public static LocalDownloadSourceFactory create(Provider provider) {
    return new LocalDownloadSourceFactory(provider);
  }

  public static LocalDownloadSource newSource(Context context) {
    return new LocalDownloadSource(context);
  }
}

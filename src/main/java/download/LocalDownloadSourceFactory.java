package download;

import android.content.Context;

import c7.a_2;

import d6.d_2;

public final class LocalDownloadSourceFactory implements d_2<LocalDownloadSource> {
  public final a_2 provider;

  public LocalDownloadSourceFactory(a_2 provider) {
    this.provider = provider;
  }

  @Override
  public LocalDownloadSource get() {
    // Each call makes a new source. The provider's value must be a Context or the cast throws.
    return newSource((Context) provider.get());
  }

  public static LocalDownloadSourceFactory create(a_2 provider) {
    return new LocalDownloadSourceFactory(provider);
  }

  public static LocalDownloadSource newSource(Context context) {
    return new LocalDownloadSource(context);
  }
}

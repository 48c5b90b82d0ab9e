/*
 * A provider-style factory that builds a FontSizeViewModel from a DataRepository and a
 * WebViewSettings, each taken from its own Provider. The static helpers allow direct construction
 * without the providers.
 */
package unnamed;

import app.storage.WebViewSettings;
import javax.inject.Provider;

public final class FontSizeViewModelFactory implements dagger.internal.Factory {
   public final Provider dataRepositoryProvider;
   public final Provider settingsStoreProvider;

   public FontSizeViewModelFactory(Provider dataRepositoryProvider, Provider settingsStoreProvider) {
      this.dataRepositoryProvider = dataRepositoryProvider;
      this.settingsStoreProvider = settingsStoreProvider;
   }

   public static FontSizeViewModelFactory create(Provider dataRepositoryProvider, Provider settingsStoreProvider) {
      return new FontSizeViewModelFactory(dataRepositoryProvider, settingsStoreProvider);
   }

   public static FontSizeViewModel createFontSizeViewModel(DataRepository repository, WebViewSettings settingsStore) {
      return new FontSizeViewModel(repository, settingsStore);
   }

   @Override
   public FontSizeViewModel get() {
      // Builds a new view model on every call. A provider that returns another type fails the cast
      // here.
      return createFontSizeViewModel((DataRepository)this.dataRepositoryProvider.get(), (WebViewSettings)this.settingsStoreProvider.get());
   }
}

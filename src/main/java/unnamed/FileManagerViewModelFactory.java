/*
 * A provider-style factory that builds a FileManagerViewModel from a FileRepository and a
 * WebViewSettings, each taken from its own Provider. The static helpers let callers build the
 * factory or the view model directly.
 */
package unnamed;

import app.storage.WebViewSettings;
import javax.inject.Provider;

public final class FileManagerViewModelFactory implements dagger.internal.Factory {
   public final Provider fileRepositoryProvider;
   public final Provider settingsStoreProvider;

   public FileManagerViewModelFactory(Provider fileRepositoryProvider, Provider settingsStoreProvider) {
      this.fileRepositoryProvider = fileRepositoryProvider;
      this.settingsStoreProvider = settingsStoreProvider;
   }

   public static FileManagerViewModelFactory create(Provider fileRepositoryProvider, Provider settingsStoreProvider) {
      return new FileManagerViewModelFactory(fileRepositoryProvider, settingsStoreProvider);
   }

   public static FileManagerViewModel createFileManagerViewModel(FileRepository repository, WebViewSettings settingsStore) {
      return new FileManagerViewModel(repository, settingsStore);
   }

   @Override
   public FileManagerViewModel get() {
      // Every call builds a new view model from whatever the providers return at that moment. A
      // provider that supplies another type fails the cast with ClassCastException.
      return createFileManagerViewModel((FileRepository)this.fileRepositoryProvider.get(), (WebViewSettings)this.settingsStoreProvider.get());
   }
}

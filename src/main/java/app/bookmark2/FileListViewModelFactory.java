/*
 * Dagger factory that builds a new FileListViewModel on each get(), from a BookmarkRepository and
 * WebViewSettings taken from two raw javax.inject Providers. Because the providers are untyped,
 * get() casts each value, and a provider of the wrong type fails there with ClassCastException.
 */
package app.bookmark2;

import dagger.internal.Factory;

import app.bookmark3.BookmarkRepository;

import app.storage.WebViewSettings;

public final class FileListViewModelFactory implements Factory {
    public final javax.inject.Provider repositoryProvider;
    public final javax.inject.Provider settingsProvider;

    public FileListViewModelFactory(
            javax.inject.Provider repositoryProvider,
            javax.inject.Provider settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static FileListViewModelFactory of(
            javax.inject.Provider repositoryProvider,
            javax.inject.Provider settingsProvider) {
        return new FileListViewModelFactory(repositoryProvider, settingsProvider);
    }

    /**
     * Builds the view model directly from given instances, without going through the providers.
     */
    public static FileListViewModel createViewModel(BookmarkRepository repository,
                                                    WebViewSettings settings) {
        return new FileListViewModel(repository, settings);
    }

    @Override
    public FileListViewModel get() {
        return createViewModel(
                (BookmarkRepository) repositoryProvider.get(),
                (WebViewSettings) settingsProvider.get());
    }
}

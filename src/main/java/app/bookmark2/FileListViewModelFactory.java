package app.bookmark2;

import d6.d_2;

import app.bookmark3.BookmarkRepository;

import app.storage.WebViewSettings;

/**
 * Builds FileListViewModel from two providers. Each get() call builds a new instance.
 */
public final class FileListViewModelFactory implements d_2 {
    public final c7.a_2 repositoryProvider;
    public final c7.a_2 settingsProvider;

    public FileListViewModelFactory(
            c7.a_2 repositoryProvider,
            c7.a_2 settingsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.settingsProvider = settingsProvider;
    }

    public static FileListViewModelFactory of(
            c7.a_2 repositoryProvider,
            c7.a_2 settingsProvider) {
        return new FileListViewModelFactory(repositoryProvider, settingsProvider);
    }

    public static FileListViewModel createViewModel(BookmarkRepository repository,
                                                    WebViewSettings settings) {
        return new FileListViewModel(repository, settings);
    }

    @Override
    public FileListViewModel get() {
        // The providers must yield a BookmarkRepository and a WebViewSettings; otherwise these
        // casts throw ClassCastException.
        return createViewModel(
                (BookmarkRepository) repositoryProvider.get(),
                (WebViewSettings) settingsProvider.get());
    }
}

package app.bookmark.edit;

import app.bookmark3.BookmarkRepository;

import injection.Provider;

import providers.DatabaseHelperProvider;

/**
 * Supplies a FolderViewModel built with the repository from the provider.
 */
public final class FolderViewModelFactory implements Provider<FolderViewModel> {

    public final DatabaseHelperProvider repositoryProvider;

    public FolderViewModelFactory(DatabaseHelperProvider repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static FolderViewModelFactory create(DatabaseHelperProvider repositoryProvider) {
        return new FolderViewModelFactory(repositoryProvider);
    }

    public static FolderViewModel newInstance(BookmarkRepository repository) {
        return new FolderViewModel(repository);
    }

    @Override
    public FolderViewModel get() {
        // Every call builds a new view model. The provider's result is cast to BookmarkRepository.
        return newInstance((BookmarkRepository) repositoryProvider.get());
    }
}

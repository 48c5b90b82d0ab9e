/*
 * Dagger factory for FolderViewModel: get() takes a repository from the provider and builds a new
 * view model on every call.
 */
package app.bookmark.edit;

import app.bookmark3.BookmarkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FolderViewModelFactory implements Factory<FolderViewModel> {

    public final Provider repositoryProvider;

    public FolderViewModelFactory(Provider repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    public static FolderViewModelFactory create(Provider repositoryProvider) {
        return new FolderViewModelFactory(repositoryProvider);
    }

    public static FolderViewModel newInstance(BookmarkRepository repository) {
        return new FolderViewModel(repository);
    }

    @Override
    public FolderViewModel get() {
        // The raw provider must supply a BookmarkRepository, or the cast throws
        // ClassCastException.
        return newInstance((BookmarkRepository) repositoryProvider.get());
    }
}

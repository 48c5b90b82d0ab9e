/*
 * Dagger-style factory that builds a BookmarkEditViewModel from two providers. get() asks each
 * provider for a value on every call and returns a new view model, and newInstance does the same
 * from ready values. The constructor and create take the repository provider first, then the
 * bookmark repository provider, matching the view model's constructor.
 */
package app.bookmark;

import javax.inject.Provider;

import dagger.internal.Factory;

import app.bookmark3.BookmarkRepository;

import app.store.DataStore;

public final class BookmarkEditViewModelFactory implements Factory {
    public final Provider bookmarkManagerProvider;
    public final Provider repositoryProvider;

    public BookmarkEditViewModelFactory(Provider repositoryProvider, Provider bookmarkManagerProvider) {
        super();
        this.repositoryProvider = repositoryProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
    }

    public static BookmarkEditViewModelFactory create(Provider repositoryProvider, Provider bookmarkManagerProvider) {
        return new BookmarkEditViewModelFactory(repositoryProvider, bookmarkManagerProvider);
    }

    public static BookmarkEditViewModel newInstance(DataStore repository, BookmarkRepository bookmarkManager) {
        return new BookmarkEditViewModel(repository, bookmarkManager);
    }

    @Override
    public BookmarkEditViewModel get() {
        return BookmarkEditViewModelFactory.newInstance((DataStore) this.repositoryProvider.get(), (BookmarkRepository) this.bookmarkManagerProvider.get());
    }
}

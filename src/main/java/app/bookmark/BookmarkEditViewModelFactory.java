package app.bookmark;

import c7.a_2;

import d6.d_2;

import app.bookmark3.BookmarkRepository;

import app.store.DataStore;

/**
 * Each get() builds a new view model from the two providers, with the repository first and the
 * bookmark manager second.
 */
public final class BookmarkEditViewModelFactory implements d_2 {
    public final a_2 bookmarkManagerProvider;
    public final a_2 repositoryProvider;

    public BookmarkEditViewModelFactory(a_2 repositoryProvider, a_2 bookmarkManagerProvider) {
        super();
        this.repositoryProvider = repositoryProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
    }

    public static BookmarkEditViewModelFactory create(a_2 repositoryProvider, a_2 bookmarkManagerProvider) {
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

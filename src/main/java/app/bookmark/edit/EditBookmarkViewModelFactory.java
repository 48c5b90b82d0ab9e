package app.bookmark.edit;

import app.bookmark3.BookmarkRepository;

import app.store.DataStore;

/**
 * Each get() builds a new BookmarkEditViewModel of this package from the two providers, the data
 * store first and the bookmark repository second.
 */
public final class EditBookmarkViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider dataStoreProvider;
    public final javax.inject.Provider repositoryProvider;

    public EditBookmarkViewModelFactory(javax.inject.Provider dataStoreProvider, javax.inject.Provider repositoryProvider) {
        this.dataStoreProvider = dataStoreProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static EditBookmarkViewModelFactory create(javax.inject.Provider dataStoreProvider, javax.inject.Provider repositoryProvider) {
        return new EditBookmarkViewModelFactory(dataStoreProvider, repositoryProvider);
    }

    public static BookmarkEditViewModel newInstance(DataStore dataStore, BookmarkRepository repository) {
        return new BookmarkEditViewModel(dataStore, repository);
    }

    @Override
    public BookmarkEditViewModel get() {
        return newInstance((DataStore) this.dataStoreProvider.get(), (BookmarkRepository) this.repositoryProvider.get());
    }
}

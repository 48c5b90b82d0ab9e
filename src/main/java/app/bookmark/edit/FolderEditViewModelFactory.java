/*
 * Dagger factory that builds a new FolderEditViewModel on every get(), taking the
 * BookmarkRepository from the supplied provider at that moment.
 */
package app.bookmark.edit;

import app.bookmark3.BookmarkRepository;

public final class FolderEditViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider provider;

    public FolderEditViewModelFactory(javax.inject.Provider provider) {
        this.provider = provider;
    }

    public static FolderEditViewModelFactory of(javax.inject.Provider provider) {
        return new FolderEditViewModelFactory(provider);
    }

    /**
     * Builds the ViewModel directly from an already resolved repository; get() delegates here.
     */
    public static FolderEditViewModel create(BookmarkRepository bookmarkRepository) {
        return new FolderEditViewModel(bookmarkRepository);
    }

    @Override
    public FolderEditViewModel get() {
        return create((BookmarkRepository) this.provider.get());
    }
}

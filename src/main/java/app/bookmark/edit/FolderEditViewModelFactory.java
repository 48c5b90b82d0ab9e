package app.bookmark.edit;

import app.bookmark3.BookmarkRepository;

public final class FolderEditViewModelFactory implements d6.d_2 {
    public final c7.a_2 provider;

    public FolderEditViewModelFactory(c7.a_2 provider) {
        this.provider = provider;
    }

    public static FolderEditViewModelFactory of(c7.a_2 provider) {
        return new FolderEditViewModelFactory(provider);
    }

    public static FolderEditViewModel create(BookmarkRepository bookmarkRepository) {
        return new FolderEditViewModel(bookmarkRepository);
    }

    /**
     * Each get() builds a new view model with the repository taken from the provider at that
     * moment.
     */
    @Override
    public FolderEditViewModel get() {
        return create((BookmarkRepository) this.provider.get());
    }
}

package app.ui;

import app.store2.ItemStore;

/** Assigns the item store to a {@link WordListFragment}. */
public abstract class FieldBinder {

    /**
     * Replaces any store the fragment already holds.
     */
    public static void bind(WordListFragment fragment, ItemStore itemStore) {
        fragment.store = itemStore;
    }
}

package app.feed;

import app.chat.CopilotSuggestion;

/**
 * Pairs an item (a suggestion, in the prompt list) with its selection flag. Only the flag can
 * change after construction.
 */
public class SelectableItem<T> {
    public final T item;
    public boolean selected;

    public SelectableItem(T item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public T getItem() {
        return this.item;
    }

    public T item() {
        return this.item;
    }

    public boolean isSelected() {
        return this.selected;
    }
}

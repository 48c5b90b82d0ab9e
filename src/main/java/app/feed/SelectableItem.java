package app.feed;

import app.chat.CopilotSuggestion;

/**
 * Pairs a suggestion with its selection flag. Only the flag can change after construction.
 */
public class SelectableItem {
    public final CopilotSuggestion item;
    public boolean selected;

    public SelectableItem(CopilotSuggestion item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public CopilotSuggestion getItem() {
        return this.item;
    }

    public boolean isSelected() {
        return this.selected;
    }
}

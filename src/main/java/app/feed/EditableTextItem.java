/*
 * Holds mutable text under a fixed id. ItemDiffCallback matches entries by that id and compares
 * their text, so a setText change shows up as a content change on the same row.
 */
package app.feed;

public class EditableTextItem implements TextItem {

    public String itemId;
    public CharSequence text;

    public EditableTextItem(String itemId, CharSequence text) {
        this.itemId = itemId;
        this.text = text;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public String getId() {
        return itemId;
    }
}

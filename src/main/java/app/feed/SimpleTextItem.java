/*
 * Text entry with a fixed id and no setter, shown as a bubble by TextItemBinder; ItemDiffCallback
 * matches it by id and compares its text.
 */
package app.feed;

public class SimpleTextItem implements TextItem {

    public String itemId;
    public CharSequence text;

    public SimpleTextItem(String itemId, CharSequence text) {
        this.itemId = itemId;
        this.text = text;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public String getId() {
        return itemId;
    }
}

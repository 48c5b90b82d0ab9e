/*
 * Plain mutable key, title and value record shown as a LinkItem.
 */
package app.feed;

public class ConfigItem implements LinkItem {
    public String key;
    public String title;
    public String value;

    public ConfigItem() {
    }

    public ConfigItem(String key, String title, String value) {
        this.title = title;
        this.key = key;
        this.value = value;
    }

    /**
     * The link is the key. Because ChoiceItemDiffCallback compares LinkItems only by title,
     * changing the key or value alone does not redraw the row.
     */
    @Override // app.feed.LinkItem
    public String getLink() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override // app.feed.LinkItem
    public String getTitle() {
        return this.title;
    }
}

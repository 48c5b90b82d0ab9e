/*
 * Serves items from a list and a name-keyed map that the caller passes in and that are stored as
 * given.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class ItemRegistry implements ItemSource {
    public final List<LinkItem> items;
    public final Map<String, LinkItem> itemsByName;

    public ItemRegistry(List<LinkItem> items, Map<String, LinkItem> itemsByName) {
        this.items = items;
        this.itemsByName = itemsByName;
    }

    @Override
    public LinkItem findEntry(String key) {
        // Returns null when no item is mapped to the key.
        return (LinkItem) this.itemsByName.get(key);
    }

    @Override
    public List<LinkItem> getItems() {
        return this.items;
    }

}

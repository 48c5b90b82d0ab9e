/*
 * Filters settings search items by a free-text query: the query is trimmed and lower-cased, then
 * split on whitespace, and an item is kept only when each word matches one of its terms, in source
 * order.
 */
package mark.via.settings.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Text search. words are matched with AND semantics.
 */
public abstract class SearchFilter {

    public static List filter(List source, String query) {
        List target = new ArrayList<SearchItem>();

        String normalized = SearchItem.normalize(query);
        // A null or blank query returns an empty list, not every item.
        if (normalized.isEmpty()) {
            return target;
        }

        String[] words = normalized.split("\\s+");
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            SearchItem item = (SearchItem) iterator.next();
            if (matchesAll(item, words)) {
                target.add(item);
            }
        }

        return target;
    }

    public static boolean matchesAll(SearchItem item, String[] words) {
        for (String word : words) {
            if (!item.matches(word)) {
                return false;
            }
        }
        return true;
    }
}

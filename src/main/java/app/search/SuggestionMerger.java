/*
 * Concatenates the non-empty lists into the first non-empty one, which is mutated and returned;
 * null when all are null or empty.
 */
package app.search;

import java.util.List;

public abstract class SuggestionMerger {
    public static List mergeLists(List... lists) {
        List merged = null;
        for (List list : lists) {
            if (list != null && !list.isEmpty()) {
                if (merged == null) {
                    merged = list;
                } else {
                    merged.addAll(list);
                }
            }
        }
        return merged;
    }
}

/*
 * Keeps the results that contain every word of a search query, in their original order. The query
 * is normalized by SearchResult.normalizeQuery and split on runs of whitespace, and each result is
 * then tested with matchesAllTerms.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter utilities for searching through SearchResult lists.
 */
public abstract class SearchFilter {

    /**
     * Filters results by search terms.
     * All terms must be present in the result (AND logic).
     *
     * @param results all available results
     * @param query   space-separated search terms
     * @return filtered list matching all terms
     */
    public static List filterByTerms(List results, String query) {
        List filtered = new ArrayList();

        // Normalize the search query.
        String normalized = SearchResult.normalizeQuery(query);

        // Return empty if query is blank.
        if (normalized.isEmpty()) {
            return filtered;
        }

        // Split query into individual terms.
        String[] terms = normalized.split("\\s+");

        // Example: the query "red car" gives the terms "red" and "car", so a result containing
        // only "red" is dropped.
        for (Object obj : results) {
            SearchResult result = (SearchResult) obj;

            // Include result only if it contains all terms.
            if (matchesAllTerms(result, terms)) {
                filtered.add(result);
            }
        }

        return filtered;
    }

    /**
     * Checks if a result contains all search terms.
     */
    public static boolean matchesAllTerms(SearchResult result, String[] terms) {
        // Stops at the first term the result lacks; an empty term array would match every result.
        for (String term : terms) {
            if (!result.containsTerm(term)) {
                return false;
            }
        }

        return true;
    }
}

/*
 * Abstracts one suggestion backend; SuggestionManager passes a limit of 5.
 */
package app.search;

import java.util.List;

public interface SuggestionSource {
    List querySuggestions(String query, int limit, int flags);
}

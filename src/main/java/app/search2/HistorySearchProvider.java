/*
 * Keeps an in-memory list of queries, newest first, and offers them as suggestions.
 * querySuggestions answers only when flag bit 0x20 is set and the query is null or empty.
 */
package app.search2;

import app.search.SearchSuggestion;
import app.search.SuggestionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistorySearchProvider implements SuggestionSource {

	public final List<String> history = new ArrayList<>();

	@Override
	public List querySuggestions(String query, int limit, int flags) {
		if ((flags & 0x20) != 0x20) {
			return Collections.emptyList();
		}
		// Nếu có từ khóa tìm kiếm, không trả gì.
		if (query != null && !query.isEmpty()) {
			return Collections.emptyList();
		}
		if (limit <= 0) {
			return Collections.emptyList();
		}
		// Example: limit 10 with 3 stored queries gives end 3, so all three are returned newest
		// first.
		int end = Math.min(limit, history.size());
		List list = new ArrayList<>();
		for (int index = 0; index < end; index++) {
			String query_2 = history.get(index);
			SearchSuggestion suggestion = SearchSuggestion.createWithUrl(null, query_2, 0x20);
			list.add(suggestion);
		}
		return list;
	}

	public void addHistory(String query) {
		if (query != null) {
			query = query.trim();
			if (!query.isEmpty()) {
				// Removing before inserting keeps each query once: adding "cats" again moves it
				// from index 2 to index 0.
				history.remove(query);
				history.add(0, query);
			}
		}
	}

	public void removeHistory(String query) {
		// A null or empty argument clears the whole history instead of removing one entry.
		if (query == null || query.isEmpty()) {
			history.clear();
			return;
		}
		history.remove(query);
	}
}

/*
 * Builds URL suggestions for a typed query from up to four sources picked by flag bits: the
 * in-memory cached entries, two DataStore queries and the bookmark repository. Each source's hits
 * are wrapped as SearchSuggestion objects tagged with their bit, and SuggestionMerger merges them.
 * Later items whose URL was already seen are then dropped. Bit 4 yields nothing until
 * setCachedEntries has supplied a non-empty list.
 */
package app.search2;

import app.bookmark3.BookmarkItem;
import app.bookmark3.BookmarkRepository;
import app.bookmarks2.UrlHelper;
import app.model.HistoryItem;
import app.search.SearchSuggestion;
import app.search.SuggestionMerger;
import app.search.SuggestionSource;
import app.store.DataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchProvider implements SuggestionSource {

	public final DataStore dictionary;
	public final BookmarkRepository repository;
	/**
	 * Holds HistoryItem objects, because matchCachedEntries casts to them; null until
	 * setCachedEntries is called.
	 */
	public List cachedEntries = null;

	public SearchProvider(DataStore dictionary, BookmarkRepository repository) {
		this.dictionary = dictionary;
		this.repository = repository;
	}

	// =============================
	// PUBLIC API
	// =============================
	@Override
	public List querySuggestions(String query, int limit, int flag) {
		// Bits: 4 cached entries, 1 history (queryValues), 2 bookmarks, 8 queryPages. Flag 5 queries
		// the cache and searchEntries. With none of the low four bits set, the result is null, not
		// an empty list.
		if (limit <= 0 || query == null || query.isEmpty() || (flag & 0xF) == 0) {
			return null;
		}

		List list_1 = null;
		List list_2 = null;
		List list_3 = null;
		if ((flag & 4) == 4) {
			list_1 = matchCachedEntries(query, limit);
		}
		if ((flag & 1) == 1) {
			List likes = dictionary.queryValues(query, limit);
			list_2 = wrapEntryResults(likes, 1);
		}
		if ((flag & 2) == 2) {
			// Bookmark hits are BookmarkItem objects, so they go through wrapWordResults rather
			// than wrapEntryResults.
			List likes = repository.listItemsInFolder(query, "", limit);
			list_3 = wrapWordResults(likes, 2);
		}
		List list_4 = null;
		if ((flag & 8) == 8) {
			List likes = dictionary.queryPages(query, limit);
			list_4 = wrapEntryResults(likes, 8);
		}
		List mergedList = SuggestionMerger.mergeLists(list_1, list_2, list_3, list_4);
		// The first occurrence in merged order wins. If cached entries and bookmarks both hold one
		// URL, only the earlier copy stays. Removal goes through the iterator so the list can
		// change during the walk.
		if (mergedList != null && mergedList.size() > 1) {
			// remove duplicates by entry.getUrl()
			Set<String> seen = new HashSet<>();
			Iterator<SearchSuggestion> iterator = mergedList.iterator();
			while (iterator.hasNext()) {
				SearchSuggestion item = iterator.next();
				String key = item.getUrl();
				// Items with a null or empty URL are never treated as duplicates, so several of
				// them can remain.
				if (key != null && !key.isEmpty()) {
					if (seen.contains(key)) {
						iterator.remove();
					} else {
						seen.add(key);
					}
				}
			}
		}
		return mergedList;
	}

	/**
	 * Returns null rather than an empty list for null or empty input, and each item must be a
	 * BookmarkItem.
	 */
	public final List wrapWordResults(List list, int type) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		List results = new ArrayList<>();
		for (BookmarkItem e : (List<BookmarkItem>) list) {
			results.add(SearchSuggestion.createWithUrl(e.getUrl(), e.getTitle(), type));
		}
		return results;
	}

	/**
	 * Same as wrapWordResults, but each item must be a HistoryItem.
	 */
	public final List wrapEntryResults(List list, int type) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		List results = new ArrayList<>();
		for (HistoryItem e : (List<HistoryItem>) list) {
			results.add(SearchSuggestion.createWithUrl(e.getUrl(), e.getTitle(), type));
		}
		return results;
	}

	public final List matchCachedEntries(String query, int limit) {
		if (limit <= 0 || cachedEntries == null || cachedEntries.isEmpty() || query == null || query.isEmpty()) {
			return null;
		}
		List matched = new ArrayList<>();
		int count = 0;
		for (HistoryItem entry : (List<HistoryItem>) cachedEntries) {
			if (UrlHelper.INSTANCE.isHttpScheme(entry.getUrl())) {
				// Only URLs that UrlHelper accepts as http-scheme are checked. Titles match by a
				// case-sensitive contains. URLs are searched only for queries longer than 4
				// characters: "news" matches titles only, while "news1" can also match URLs.
				if ((entry.getTitle() != null && entry.getTitle().contains(query)) //
						|| (query.length() > 4 && entry.getUrl().contains(query))) {
					matched.add(SearchSuggestion.createWithFlags(entry.getId(), entry.getUrl(), entry.getTitle()));
					// Scanning stops once limit matches are collected; an empty match list is
					// returned as null.
					if (++count >= limit) {
						break;
					}
				}
			}
		}
		return matched.isEmpty() ? null : matched;
	}

	public void setCachedEntries(List entries) {
		this.cachedEntries = entries;
	}
}

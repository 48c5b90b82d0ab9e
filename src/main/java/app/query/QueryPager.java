/*
 * Turns ListQuery results for the page held in the page field into title-only suggestions;
 * querySuggestions always reads that field, so setPage must run before it. A page of 0, or a logic
 * value without bit 0x10 set, yields null.
 */
package app.query;

import app.bookmarks2.ListQuery;

import app.search.SearchSuggestion;
import app.search.SuggestionSource;

import java.util.ArrayList;
import java.util.List;

import app.util.DefaultSettings;

public class QueryPager implements SuggestionSource {
    public int page = 0;

    @Override
    public List querySuggestions(String query, int limit, int logic) {
        return queryPage(query, limit, logic, page);
    }

    public List queryPage(String query, int limit, int logic, int page) {
        if (page != 0 && (logic & 0x10) != 0) {
            List<String> data = ListQuery.INSTANCE.query(page, query, DefaultSettings.getCurrent(), limit);
            // An empty result also yields null, not an empty list.
            if (data.isEmpty()) return null;
            List<SearchSuggestion> suggestions = new ArrayList<>(data.size());
            for (String item: data) {
                suggestions.add(SearchSuggestion.createTitleOnly(item));
            }
            return suggestions;
        }
        return null;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

package mark.via.settings.search;

import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Searchable settings entry.
 */
public final class SearchItem {

    public final String key;
    public final String title;
    public final String[] keywords;
    public final Class targetClass;
    public final Bundle extras;
    public final int order;
    public final SearchTerm[] terms;

    /**
     * @param key         key of the entry, used to drop duplicates
     * @param title       display title; its initials are matched too
     * @param keywords    strings stored with the entry
     * @param targetClass class stored as the target of the entry
     * @param extras      target arguments; a copy is kept
     * @param order       order stored with the entry
     * @param terms       additional search keywords
     */
    public SearchItem(String key, String title, String[] keywords, Class targetClass, Bundle extras, int order,
                      String... terms) {
        this.key = key;
        this.title = title;
        // keywords must not be null. The copies keep later changes to the caller's array and
        // Bundle from reaching this entry.
        this.keywords = keywords.clone();
        this.targetClass = targetClass;
        this.extras = extras == null ? null : new Bundle(extras);
        this.order = order;
        // Title terms come first and allow initials; keyword terms do not. Duplicate terms are
        // kept once. The keywords array is only stored and is never matched.
        Set<SearchTerm> grouped = new LinkedHashSet<>();
        SearchTerm.addTerms(grouped, title, true);
        if (terms != null) {
            for (String keyword : terms) {
                SearchTerm.addTerms(grouped, keyword, false);
            }
        }
        this.terms = grouped.toArray(new SearchTerm[0]);
    }

    public static String normalize(String query) {
        // Null becomes an empty string. Lowercasing in the root locale keeps matching independent
        // of the device locale.
        return query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
    }

    public Bundle getExtras() {
        // Never null, and always a fresh copy the caller may change.
        return extras == null ? new Bundle() : new Bundle(extras);
    }

    public String getKey() {
        return key;
    }

    public String[] getKeywords() {
        return keywords.clone();
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns whether any term of the title or keywords matches the query.
     */
    public boolean matches(String query) {
        for (SearchTerm item : terms) {
            if (item.matches(query)) {
                return true;
            }
        }
        return false;
    }
}
